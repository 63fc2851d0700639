package com.gartedex.proj.Event;

import com.gartedex.proj.WeChatMsgBean;

/** WeChat login's outcome: b tells success; the bean is empty on failure. */
public class GetWeChatMsgSuccessEvent {
    public final boolean b;
    public final WeChatMsgBean weChatMsgBean;

    public GetWeChatMsgSuccessEvent(boolean b, WeChatMsgBean weChatMsgBean) {
        this.b = b;
        this.weChatMsgBean = weChatMsgBean;
    }
}
