package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not served anywhere): it pays nothing
 * and answers every order unpaid, result status 6001 (cancelled by the user). Only a test's own
 * call to answerForTests sets another answer.
 */
public class PayTask {

    private static final String UNPAID = "6001";
    private static String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("result", "");
        return result;
    }

    /** For tests only: the result status every later order gets; null goes back to unpaid. */
    public static void answerForTests(String resultStatus) {
        answer = resultStatus == null ? UNPAID : resultStatus;
    }
}
