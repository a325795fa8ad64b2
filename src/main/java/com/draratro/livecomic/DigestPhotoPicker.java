/*
 * Wraps a handle-based photo-picking engine. The constructor tries to load two native libraries,
 * initialize creates a handle if there is none and initializes it, each public call passes the
 * stored handle on, and uninitialize shuts the engine down and clears the handle. Calls made
 * before initialize pass handle 0. Creation, initialization, setting config, adding photos,
 * picking and disposal go through DigestPhotoPickerNative, while reading config and the two log
 * calls remain native methods.
 */
package com.draratro.livecomic;

public class DigestPhotoPicker {
    public DigestPhotoPicker() {
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("MultiDigestCreator");
        } catch (UnsatisfiedLinkError e) {
            // Only logged: the native methods that the app calls go to DigestPhotoPickerNative,
            // the stand-in in stubs/, and the others then throw UnsatisfiedLinkError.
            System.err.println("Native code library failed to load.\n" + e);
        }
    }

    /**
     * 0 means no handle. Because initialize creates one only when this is 0, calling initialize
     * again re-initializes the existing handle instead of creating a second one.
     */
    private long handle_ = 0;

    public int initialize() {
        if (handle_ == 0) {
            handle_ = createHandleSdp();
        }
        return initializeSdp(handle_);
    }

    /**
     * The handle is disposed and cleared even if uninitializeSdp reports an error, and that code
     * is still returned, so a later initialize always starts from a fresh handle.
     */
    public int uninitialize() {
        int retCode = uninitializeSdp(handle_);

        disposeHandleSdp(handle_);
        handle_ = 0;

        return retCode;
    }

    public int setConfig(int key, int value) {
        return setConfigSdp(handle_, key, value);
    }

    public int getConfig(int key) {
        return getConfigSdp(handle_, key);
    }

    public int setLogInfo(SdcLogInterface pLogInterface) {
        return setLogInfoSdp(handle_, pLogInterface);
    }

    public int resetLogInfo() {
        return resetLogInfoSdp(handle_);
    }

    /**
     * Every argument goes through unchanged with the stored handle; this class checks none of
     * them.
     */
    public int addPhotoMeta(byte[] buffer, int bufferSize, String contentID, long takenDate,
            int contentWidth, int contentHeight, int resolution) {
        return addPhotoMeta(handle_, buffer, bufferSize, contentID, takenDate, contentWidth,
                contentHeight, resolution);
    }

    /**
     * pPickupInfo is passed on to the engine together with the handle, and the int result is
     * returned as it comes back.
     */
    public int pickupPhoto(int digestContentSize, SdpPickupInfo pPickupInfo) {
        return pickupPhoto(handle_, digestContentSize, pPickupInfo);
    }

    // native functions
    private static long createHandleSdp() { return DigestPhotoPickerNative.createHandleSdp(); }

    private int initializeSdp(long handle) { return DigestPhotoPickerNative.initializeSdp(handle); }

    private int uninitializeSdp(long handle) { return DigestPhotoPickerNative.uninitializeSdp(handle); }

    private int setConfigSdp(long handle, int key, int value) { return DigestPhotoPickerNative.setConfigSdp(handle, key, value); }

    /**
     * Depends on the libraries loaded in the constructor; if that load failed, this call throws
     * UnsatisfiedLinkError.
     */
    private native int getConfigSdp(long handle, int key);

    private native int setLogInfoSdp(long handle, SdcLogInterface pLogInterface);

    private native int resetLogInfoSdp(long handle);

    private int addPhotoMeta(long handle, byte[] buffer, int bufferSize, String contentID,
            long takenDate, int contentWidth, int contentHeight, int resolution) { return DigestPhotoPickerNative.addPhotoMeta(handle, buffer, bufferSize, contentID, takenDate, contentWidth, contentHeight, resolution); }

    private int pickupPhoto(long handle, int digestContentSize, SdpPickupInfo pPickupInfo) { return DigestPhotoPickerNative.pickupPhoto(handle, digestContentSize, pPickupInfo); }

    private static void disposeHandleSdp(long handle) { DigestPhotoPickerNative.disposeHandleSdp(handle); }
}
