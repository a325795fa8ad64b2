package com.google.android.gms.tagmanager;

/**
 * Stand-in for Google Tag Manager's ContainerHolder (play-services-tagmanager, not served on
 * Maven Central): holds the loaded container. Only the members the app calls.
 */
public class ContainerHolder {

    private final Container mContainer;

    public ContainerHolder(Container container) {
        mContainer = container;
    }

    public Container getContainer() {
        return mContainer;
    }
}
