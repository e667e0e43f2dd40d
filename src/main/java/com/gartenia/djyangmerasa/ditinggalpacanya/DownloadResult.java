package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Outcome of one download: the Downloader code, SUCCESS or one of its negative error codes.
 */
final class DownloadResult {
    /**
     * Zero on success. Errors are negative, for example -3 without a connection.
     */
    final int code;

    DownloadResult(int code) {
        this.code = code;
    }

    boolean isSuccess() {
        return code == Downloader.SUCCESS;
    }
}
