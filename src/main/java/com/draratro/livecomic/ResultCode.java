package com.draratro.livecomic;

/**
 * Plain int constants, comparable directly with the int results of the DigestCreator and
 * DigestPhotoPicker wrappers. Besides SSM_RESULT_OK, 10 and 14 also report success, so testing
 * only for 0 treats them as failures.
 */
public class ResultCode 
{

    /**
     * Success.
     */
    public static final int SSM_RESULT_OK = 0;

    /**
     * Error occurred
     */
    public static final int SSM_RESULT_ERROR = 1;

    /**
     * Pointer null error
     */
    public static final int SSM_RESULT_E_POINTER_NULL = 2;

    /**
     * Invalid parameter error
     */
    public static final int SSM_RESULT_E_INVALID_PARAMS = 3;

    /**
     * Memory allocation error
     */
    public static final int SSM_RESULT_E_MEM_ALLOC = 4;

    /**
     * Busy error
     */
    public static final int SSM_RESULT_E_BUSY = 5;

    /*
     * Thread error
     */
    public static final int SSM_RESULT_E_THREAD = 6;

    /**
     * Instance error
     */
    public static final int SSM_RESULT_E_INSTANCE = 7;

    /**
     * Abort error.
     */
    public static final int SSM_RESULT_E_ABORT = 8;

    /**
     * Not initialize error
     */
    public static final int SSM_RESULT_E_NOT_INITIALIZED = 9;

    /**
     * Success but validation of the file access failed
     */
    public static final int SSM_RESULT_OK_FILE_ACCESS = 10;

    /**
     * Error by file access
     */
    public static final int SSM_RESULT_E_FILE_ACCESS = 11;

    /**
     * Unexpected error
     */
    public static final int SSM_RESULT_E_UNEXPECTED = 12;

    /**
     * Not implemented error
     */
    public static final int SSM_RESULT_E_NOTIMPL = 13;

    /**
     * File was successfully created though data in the array was inappropriate when create storyboard
     * This result does not include Digest Score.
     */
    public static final int SSM_RESULT_FILE_CREATED = 14;

    /**
     * Canceled
     */
    public static final int SSM_RESULT_CANCELED = 15;

    /**
     * No data.
     */
    public static final int SSM_RESULT_E_NODATA = 16;

}
