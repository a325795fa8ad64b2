package com.draratro.livecomic;

/**
 * Native code calls these by name and signature, so renaming or changing parameters breaks those
 * calls. Only w and e have Exception overloads.
 */
public interface SdcLogInterface
{
    // Method prototypes for Java methods to be called from the native code

    abstract public void d(String tag, String msg);

    abstract public void v(String tag, String msg);

    abstract public void w(String tag, String msg);

    abstract public void e(String tag, String msg);

    abstract public void w(String tag, String msg, Exception e);

    abstract public void e(String tag, String msg, Exception e);
}
