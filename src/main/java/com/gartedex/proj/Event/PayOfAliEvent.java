/*
 * Alipay payment's outcome; b is true when the order was paid.
 */
package com.gartedex.proj.Event;

public class PayOfAliEvent {
    public final boolean b;

    public PayOfAliEvent(boolean b) {
        this.b = b;
    }
}
