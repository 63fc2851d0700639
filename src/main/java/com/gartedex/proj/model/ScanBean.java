package com.gartedex.proj.model;

/** A QR scan's outcome, as the game receives it. */
public class ScanBean {
    public String ScanCode;
    public String ScanMsg;
    public String ScanContent;
}
