package com.gartedex.AliPay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.gartedex.proj.Event.PayOfAliEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/** Hands an order to the Alipay SDK off the main thread and posts the outcome as PayOfAliEvent. */
public class AlipayRequester {

    /** Alipay's result status of a paid order. */
    private static final String PAID = "9000";

    public void requestBuy(final Activity activity, String pid, String count) {
        final String orderInfo = "pid=" + pid + "&count=" + count;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                EventBus.getDefault().post(new PayOfAliEvent(PAID.equals(result.get("resultStatus"))));
            }
        }).start();
    }
}
