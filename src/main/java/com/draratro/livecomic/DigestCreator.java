package com.draratro.livecomic;

/**
 * Java side of a native digest engine. The native libraries aren't to be had: the native methods
 * that the app calls go to DigestCreatorNative, the stand-in in stubs/, and the others stay native.
 */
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
            // A failure is only logged. The object is still built, and each later call of a method
            // that is still native then throws UnsatisfiedLinkError.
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
     * pDigestOutputXML is passed to the engine together with the current handle.
     */
    public int createDigest(SdcOutputXML pDigestOutputXML)
    {
        return createDigest(handle_, pDigestOutputXML);
    }

    // native functions

    private static long createHandleSdc() { return DigestCreatorNative.createHandleSdc(); }

    private int initializeSdc(long handle) { return DigestCreatorNative.initializeSdc(handle); }

    private int uninitializeSdc(long handle) { return DigestCreatorNative.uninitializeSdc(handle); }

    private int setConfigSdc(long handle, int key, int value) { return DigestCreatorNative.setConfigSdc(handle, key, value); }

    private native int getConfigSdc(long handle, int key);

    private native int setLogInfoSdc(long handle, SdcLogInterface pLogInterface);

    private native int resetLogInfoSdc(long handle);

    private int addVideoMetaFromMemory(long handle, byte[] buffer, int bufferSize, String resourceID, long startPos) { return DigestCreatorNative.addVideoMetaFromMemory(handle, buffer, bufferSize, resourceID, startPos); }

    private int createDigest(long handle, SdcOutputXML pDigestOutputXML) { return DigestCreatorNative.createDigest(handle, pDigestOutputXML); }

    private static void disposeHandleSdc(long handle) { DigestCreatorNative.disposeHandleSdc(handle); }
}
