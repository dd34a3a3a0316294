package com.norvarel.framework.update.exception;

/**
 * The downloaded APK's md5 is not the one the server sent; the file has been deleted.
 */
public class DownloadFileMd5CheckException extends Exception {

    /**
     * The message is fixed and carries no cause.
     */
    public DownloadFileMd5CheckException() {
        super("download file md5 check failed");
    }
}
