package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Outcome of one download: the track's uri, the cached file's path when it succeeded, and the
 * Downloader code (SUCCESS or one of its negative error codes).
 */
final class DownloadResult {
    final String uri;
    final String path;
    final int code;

    DownloadResult(String uri, String path, int code) {
        this.uri = uri;
        this.path = path;
        this.code = code;
    }

    boolean isSuccess() {
        return code == Downloader.SUCCESS;
    }
}
