package com.gartedex.proj;

/** The WeChat user profile of sns/userinfo, filled by Gson. */
public class WeChatMsgBean {

    private String nickname;
    private int sex;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
