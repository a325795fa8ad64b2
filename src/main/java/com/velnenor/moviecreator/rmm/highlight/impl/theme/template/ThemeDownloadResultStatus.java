package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

/**
 * HttpExecutor only produces SUCCEEDED, CANCELED, TIMEOUT and IO_ERROR.
 */
public enum ThemeDownloadResultStatus {
    /** succeeded in download */
    SUCCEEDED,
    /** canceled downloading */
    CANCELED,
    /** downloading failure by timeout */
    TIMEOUT,
    /** downloading failure by storage full */
    STORAGE_FULL,
    /** downloading failure by Url error*/
    URL_ERROR,
    /** downloading failure by other error*/
    IO_ERROR
}
