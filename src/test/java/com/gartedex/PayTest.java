/*
 * Checks the two payment paths the game can request. Alipay answers the game from nothing but the
 * result status PayTask returns. WeChat Pay fetches a prepay order from the pay server stored
 * under payServer, hands it to WeChat, and relays WeChat's reply back to the game.
 */
package com.gartedex;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.gartedex.proj.Constant;
import com.gartedex.proj.SpUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import co.tkce.wxapi.WXPayEntryActivity;

import org.junit.Test;

public class PayTest extends Harness {

    @Test
    public void alipayAnswersPaidOnlyFor9000() throws Exception {
        launch(1);
        String order = "{\"pid\":\"p1\",\"count\":\"2\",\"itemid\":\"i1\",\"itemname\":\"gold\"}";
        game("reqAlipay", order);
        // PayTask's default status 6001 must map to code 1; only 9000 maps to 0.
        assertEquals("1", json("AlipayResult").getString("code"));
        // Cleared so that the next check sees only the second AlipayResult.
        egret.getSentToGame().clear();
        PayTask.answerForTests("9000");
        try {
            game("reqAlipay", order);
            assertEquals("0", json("AlipayResult").getString("code"));
        } finally {
            // PayTask's answer is static, so it is reset in finally; later tests then get the
            // default even if the assertion fails.
            PayTask.answerForTests(null);
        }
    }

    @Test
    public void wxPayFetchesPrepayOrderSendsItToWeChatAndAnswersItsReply() throws Exception {
        SpUtils.putString(app, "payServer", serve("{\"partnerid\":\"P\",\"prepayid\":\"WX1\",\"noncestr\":\"N\",\"timestamp\":\"1700000000\",\"sign\":\"S\"}"));
        installWeChat();
        launch(1);
        game("reqWXPay", "");
        // The prepay request carries a fixed body and a total_fee of 10.
        assertEquals("/getPrepayId?body=IOS_Test&total_fee=10", server.takeRequest().getPath());
        PayReq pay = new PayReq();
        pay.fromBundle(weChatGot());
        assertEquals(Constant.WEI_APPID, pay.appId);
        assertEquals("P", pay.partnerId);
        assertEquals("WX1", pay.prepayId);
        // packageValue is the fixed Sign=WXPay, while the other fields come from the server's
        // JSON.
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals("N", pay.nonceStr);
        assertEquals("1700000000", pay.timeStamp);
        assertEquals("S", pay.sign);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        reply(WXPayEntryActivity.class, resp, ConstantsAPI.COMMAND_PAY_BY_WX);
        assertEquals("0", json("WXPayResult").getString("code"));
    }
}
