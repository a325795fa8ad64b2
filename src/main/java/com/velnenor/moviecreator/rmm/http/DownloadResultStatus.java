/*
 * Outcome codes that an HTTPS GET or download attempt reports to its caller.
 */
package com.velnenor.moviecreator.rmm.http;

public enum DownloadResultStatus {
    SUCCESS,
    CANCELED,
    TIMEOUT,
    STORAGE_FULL,
    URL_ERROR,
    IO_ERROR,
    NOT_FOUND,
}
