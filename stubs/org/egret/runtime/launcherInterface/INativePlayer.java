package org.egret.runtime.launcherInterface;

/** Part of the Egret runtime stand-in (see EgretNativeAndroid): a handler the game calls by name. */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
