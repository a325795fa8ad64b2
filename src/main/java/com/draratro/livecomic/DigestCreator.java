package com.draratro.livecomic;

public class DigestCreator
{
    public DigestCreator()
    {
        try
        {
            // The C++ runtime is loaded first so it is present when MultiDigestCreator loads.
            System.loadLibrary("stlport_shared");
            System.loadLibrary("MultiDigestCreator");
        }
        catch (UnsatisfiedLinkError e)
        {
            // A failure is only logged. The object is still built, and each later native call then
            // throws UnsatisfiedLinkError.
            System.err.println("Native code library failed to load.\n" + e);
        }
    }

    private long handle_ = 0;

    /**
     * Creates the native handle only when none exists, so a repeated initialize reuses it.
     */
    public int initialize()
    {
        if (handle_ == 0)
        {
            handle_ = createHandleSdc();
        }
        return initializeSdc(handle_);
    }

    /**
     * Frees the handle and resets it to 0, so the next initialize makes a new one. Calls made in
     * between pass handle 0.
     */
    public int uninitialize()
    {
        int retCode = uninitializeSdc(handle_);

        disposeHandleSdc(handle_);
        handle_ = 0;

        return retCode;
    }

    public int setConfig(int key, int value)
    {
        return setConfigSdc(handle_, key, value);
    }

    public int getConfig(int key)
    {
        return getConfigSdc(handle_, key);
    }

    public int setLogInfo(SdcLogInterface pLogInterface)
    {
        return setLogInfoSdc(handle_, pLogInterface);
    }

    public int resetLogInfo()
    {
        return resetLogInfoSdc(handle_);
    }

    public int addVideoMetaFromMemory(byte[] buffer, int bufferSize, String resourceID, long startPos)
    {
        return addVideoMetaFromMemory(handle_, buffer, bufferSize, resourceID, startPos);
    }

    /**
     * pDigestOutputXML is passed to native code together with the current handle.
     */
    public int createDigest(SdcOutputXML pDigestOutputXML)
    {
        return createDigest(handle_, pDigestOutputXML);
    }

    // native functions

    private static native long createHandleSdc();

    private native int initializeSdc(long handle);

    private native int uninitializeSdc(long handle);

    private native int setConfigSdc(long handle, int key, int value);

    private native int getConfigSdc(long handle, int key);

    private native int setLogInfoSdc(long handle, SdcLogInterface pLogInterface);

    private native int resetLogInfoSdc(long handle);

    private native int addVideoMetaFromMemory(long handle, byte[] buffer, int bufferSize, String resourceID, long startPos);

    private native int createDigest(long handle, SdcOutputXML pDigestOutputXML);

    private static native void disposeHandleSdc(long handle);
}
