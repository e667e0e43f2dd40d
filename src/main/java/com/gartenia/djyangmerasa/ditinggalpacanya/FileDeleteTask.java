/*
 * Deletes one file on a new thread and hands File.delete's result to the callback through a
 * main-looper Handler, so the callback runs on the main thread whichever thread called execute.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the callback on the main thread.
 */
public class FileDeleteTask {
    public interface DeleteCallback {
        void onDeleted(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    public void execute(final String path) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // False when the file was not removed, which includes a path that does not exist.
                final boolean success = new File(path).delete();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDeleted(success);
                    }
                });
            }
        }).start();
    }
}
