package com.gartedex.proj;

public class Constant {
    /** The app's id and secret on the WeChat open platform: put your own here. */
    public static final String WEI_APPID = "wx0000000000000000";
    public static final String WEI_APPSECRET = "00000000000000000000000000000000";
}
