/*
 * Answers whether the device has a connected active network, using a context stored once by
 * setContext; setContext has to run before isConnected, which reads that stored context.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, asked of the ConnectivityManager of the context the app hands it.
 */
public final class ConnectivityUtils {
    private static Context context;

    private ConnectivityUtils() {
    }

    public static void setContext(Context context) {
        // Only the application context is kept, so the static field never holds on to an activity.
        ConnectivityUtils.context = context.getApplicationContext();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
