/*
 * Receives WeChat's replies to the app's requests and turns each into an EventBus event. onCreate
 * hands the launching intent to the WeChat SDK, which calls back onResp, and then closes the
 * screen at once. A login reply that succeeded carries a code: getAccessToken trades it for a
 * token and openid, then getUserInfo fetches the profile. Both answers pass through apiError, and
 * error codes from WeChat or its API end in loginFailed, which records the error in the "config"
 * preferences and posts a failed GetWeChatMsgSuccessEvent. Share and pay replies are reduced to a
 * success flag.
 */
package co.tkce.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.gartedex.proj.Constant;
import com.gartedex.proj.Event.GetWeChatMsgSuccessEvent;
import com.gartedex.proj.Event.WXPayEvent;
import com.gartedex.proj.Event.WXSharePhotoEvent;
import com.gartedex.proj.Logger;
import com.gartedex.proj.SpUtils;
import com.gartedex.proj.WeChatMsgBean;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat's answers to the app's login, share and pay requests. A login that succeeded goes on to
 * WeChat's API for the access token and the user's profile; each outcome is posted to the app.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument is the SDK's checkSignature flag, here off; handleIntent parses the
        // reply out of the intent and dispatches it to onReq or onResp.
        WXAPIFactory.createWXAPI(this, Constant.WEI_APPID, false).handleIntent(getIntent(), this);
        // The screen has no UI and closes right away; HTTP calls started from onResp keep running
        // and use the application context, not this finished activity.
        finish();
    }

    /**
     * Requests that WeChat sends to the app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies are told apart by class for login and share, and by command type for pay; any
        // other reply is dropped without an event.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                getAccessToken(((SendAuth.Resp) resp).code);
            } else {
                // The int code becomes text, so -2 is stored as "-2"; the openid is empty because
                // no user is known before the token exchange.
                loginFailed(getApplicationContext(), String.valueOf(resp.errCode), resp.errStr, "");
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Only the success flag reaches listeners; errCode and errStr are discarded.
            EventBus.getDefault().post(new WXSharePhotoEvent(resp.errCode == BaseResp.ErrCode.ERR_OK));
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new WXPayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK));
        }
    }

    private void getAccessToken(String code) {
        final Context context = getApplicationContext();
        final String api = getSharedPreferences("config", MODE_PRIVATE).getString("weChatApi", "https://api.weixin.qq.com");
        Map<String, String> params = new HashMap<>();
        params.put("appid", Constant.WEI_APPID);
        params.put("secret", Constant.WEI_APPSECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // The map is sent as the query parameters of a GET.
        OkHttpUtils.get()
                .url(api + "/sns/oauth2/access_token")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure is only logged: no event is posted, so a listener
                        // waiting for the login result gets none.
                        Logger.e(TAG, "获取access_token错误 " + e);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject token = new JSONObject(response);
                            // An answer holding "errcode" ends as a failed login with an empty
                            // openid; otherwise getString throws JSONException if access_token or
                            // openid is missing, and that is only printed, again with no event.
                            if (!apiError(context, token, "")) {
                                getUserInfo(context, api, token.getString("access_token"), token.getString("openid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Being static, its callback captures only the application context and the openid, not the
     * activity.
     */
    private static void getUserInfo(final Context context, String api, String accessToken, final String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        OkHttpUtils.get()
                .url(api + "/sns/userinfo")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Logger.e(TAG, "获取用户信息错误 " + e);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The openid is passed so that a profile error is recorded against the
                            // user it concerns.
                            if (apiError(context, new JSONObject(response), openid)) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The openid is stored only once the profile came back without an error
                        // code.
                        SpUtils.putString(context, "openid", openid);
                        // Gson fills only the bean's nickname, sex and headimgurl; other fields of
                        // the answer are ignored.
                        WeChatMsgBean weChatMsgBean = new Gson().fromJson(response, WeChatMsgBean.class);
                        EventBus.getDefault().post(new GetWeChatMsgSuccessEvent(true, weChatMsgBean));
                    }
                });
    }

    /** A failed login when WeChat's API answered with an error code; true then. */
    private static boolean apiError(Context context, JSONObject answer, String openid) {
        // The key's presence alone decides, whatever its value; optString yields "" for a missing
        // errmsg.
        if (!answer.has("errcode")) {
            return false;
        }
        loginFailed(context, answer.optString("errcode"), answer.optString("errmsg"), openid);
        return true;
    }

    /**
     * Each failure overwrites the three weChatError* strings left by the last one; listeners get b
     * false and an empty bean, so they read the details from the preferences.
     */
    private static void loginFailed(Context context, String code, String msg, String openid) {
        SpUtils.putString(context, "weChatErrorCode", code);
        SpUtils.putString(context, "weChatErrorMsg", msg);
        SpUtils.putString(context, "weChatErrorOpenid", openid);
        EventBus.getDefault().post(new GetWeChatMsgSuccessEvent(false, new WeChatMsgBean()));
    }
}
