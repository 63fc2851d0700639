/*
 * Carries one QR scan's outcome, a ScanBean, to EventBus subscribers.
 */
package com.gartedex.proj.Event;

import com.gartedex.proj.model.ScanBean;

public class ScanResultEvent {
    public final ScanBean scanBean;

    public ScanResultEvent(ScanBean scanBean) {
        this.scanBean = scanBean;
    }
}
