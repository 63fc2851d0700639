/*
 * Exercises the WeChat bridge: photo sharing, text sharing and login. Each test plays the game's
 * call, rebuilds the request WeChat received from its Bundle, and feeds WeChat's reply through
 * WXEntryActivity. It then checks the JSON result sent to the game. For login, the token and
 * profile come from a local server whose address is stored in SpUtils under weChatApi before
 * launch.
 */
package com.gartedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.gartedex.proj.SpUtils;

import co.tkce.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends Harness {

    @Test
    public void sharePhotoSendsImageToWeChatAndReplyReachesGame() throws Exception {
        installWeChat();
        launch(1);
        String png = pngBase64();
        // The photo arrives in pieces: reqWXSharePhoto announces count 2, and two reqSendImage
        // calls carry the Base64 text split at 30 characters. The request to WeChat is checked
        // only after both pieces have arrived.
        game("reqWXSharePhoto", "{\"session\":\"1\",\"title\":\"t\",\"info\":\"i\",\"count\":\"2\"}");
        game("reqSendImage", png.substring(0, 30));
        game("reqSendImage", png.substring(30));
        SendMessageToWX.Req req = new SendMessageToWX.Req(weChatGot());
        // session 1 selects the timeline scene; in the text test, session 2 selects favorites.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        // A thumbnail must be made from the image as well.
        assertTrue(req.message.thumbData.length > 0);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        reply(WXEntryActivity.class, resp, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
        assertEquals("0", json("wxShareResult").getString("code"));
    }

    @Test
    public void shareTextSendsWhatIsTypedAndNothingWhenEmpty() throws Exception {
        installWeChat();
        launch(1);
        game("reqWXShareText", "{\"session\":\"2\",\"info\":\"i\"}");
        // reqWXShareText opens a dialog with a text field, and confirming it while empty must
        // start nothing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        game("reqWXShareText", "{\"session\":\"2\",\"info\":\"i\"}");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("come play");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The typed text must reach WeChat as a WXTextObject.
        SendMessageToWX.Req req = new SendMessageToWX.Req(weChatGot());
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertEquals("come play", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void loginWithoutWeChatOnlyToasts() {
        launch(1);
        // With no WeChat installed, login only shows a toast and starts no activity.
        game("reqWXLogin", "");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginFetchesTokenAndProfileIntoWxLoginResult() throws Exception {
        // Two responses are served in order: the token exchange first, then the user profile.
        SpUtils.putString(app, "weChatApi", serve("{\"access_token\":\"AT\",\"openid\":\"O1\"}",
                "{\"nickname\":\"Ann\",\"sex\":2,\"headimgurl\":\"http://127.0.0.1/a.png\"}"));
        installWeChat();
        launch(1);
        game("reqWXLogin", "");
        SendAuth.Req req = new SendAuth.Req(weChatGot());
        // The auth request must ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", req.scope);
        // The reply's code C1 is exchanged for a token and then the profile. In the result, the
        // numeric sex 2 becomes the string "2" and headimgurl becomes faceurl.
        reply(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, null), ConstantsAPI.COMMAND_SENDAUTH);
        JSONObject result = json("wxLoginResult");
        assertEquals("0", result.getString("code"));
        assertEquals("O1", result.getString("openid"));
        assertEquals("Ann", result.getString("nickname"));
        assertEquals("2", result.getString("sex"));
        assertEquals("http://127.0.0.1/a.png", result.getString("faceurl"));
        // Requests are taken in arrival order: first the token exchange carrying code C1, then the
        // profile call carrying the token AT.
        RecordedRequest token = server.takeRequest();
        assertTrue(token.getPath(), token.getPath().startsWith("/sns/oauth2/access_token?") && token.getPath().contains("code=C1"));
        assertTrue(server.takeRequest().getPath().contains("access_token=AT"));
    }

    @Test
    public void refusedLoginAndApiErrorReachGameWithCodeAndMessage() throws Exception {
        SpUtils.putString(app, "weChatApi", serve("{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
        launch(1);
        // The reply goes straight to WXEntryActivity, so no WeChat needs to be installed. A denied
        // auth gives code -4, ERR_AUTH_DENIED, with errStr as msg.
        reply(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_AUTH_DENIED, "denied"), ConstantsAPI.COMMAND_SENDAUTH);
        JSONObject refused = json("wxLoginResult");
        assertEquals("-4", refused.getString("code"));
        assertEquals("denied", refused.getString("msg"));
        // Cleared so that the next check sees only the second wxLoginResult.
        egret.getSentToGame().clear();
        reply(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, null), ConstantsAPI.COMMAND_SENDAUTH);
        JSONObject apiError = json("wxLoginResult");
        // An error JSON from the token call reaches the game with errcode as code and errmsg as
        // msg.
        assertEquals("40029", apiError.getString("code"));
        assertEquals("invalid code", apiError.getString("msg"));
    }

    /**
     * Builds WeChat's auth reply with the fixed code C1, which the token request must carry, and
     * the state diandi_wx_login.
     */
    private static SendAuth.Resp auth(int errCode, String errStr) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.code = "C1";
        resp.state = "diandi_wx_login";
        return resp;
    }
}
