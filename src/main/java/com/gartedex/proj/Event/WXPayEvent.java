/*
 * WeChat pay outcome from WXEntryActivity; b is true on ERR_OK.
 */
package com.gartedex.proj.Event;

public class WXPayEvent {
    public final boolean b;

    public WXPayEvent(boolean b) {
        this.b = b;
    }
}
