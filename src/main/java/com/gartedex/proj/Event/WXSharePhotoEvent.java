/*
 * WeChat share outcome from WXEntryActivity; b is true on ERR_OK.
 */
package com.gartedex.proj.Event;

public class WXSharePhotoEvent {
    public final boolean b;

    public WXSharePhotoEvent(boolean b) {
        this.b = b;
    }
}
