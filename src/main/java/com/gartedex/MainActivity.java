/*
 * Hosts a native game runtime full screen and bridges it to the device and to the WeChat and
 * Alipay SDKs. The game calls named external interfaces with a string argument, and each reply
 * goes back through callExternalInterface, usually as a JSON string. Results from other screens
 * (the QR scanner, WeChat, Alipay) arrive as EventBus events, which the subscriber methods forward
 * to the game. Several fields carry state between calls: a header request first sets the expected
 * chunk count and file or share details, then a series of image chunks is joined and either saved
 * or shared. Pending save or upload requests are kept in fields so onActivityResult can replay
 * them after the permission screen. Sensor readings are collected into one JSON sample until all
 * four motion kinds have reported, then a timer and a main-thread Handler send that sample to the
 * game.
 */
package com.gartedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.tkce.R;

import com.google.gson.JsonObject;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gartedex.AliPay.AlipayRequester;
import com.gartedex.proj.Constant;
import com.gartedex.proj.Event.GetWeChatMsgSuccessEvent;
import com.gartedex.proj.Event.PayOfAliEvent;
import com.gartedex.proj.Event.ScanResultEvent;
import com.gartedex.proj.Event.WXPayEvent;
import com.gartedex.proj.Event.WXSharePhotoEvent;
import com.gartedex.proj.FileHelper;
import com.gartedex.proj.Logger;
import com.gartedex.proj.MipcaActivityCapture;
import com.gartedex.proj.PermissionsChecker;
import com.gartedex.proj.SpUtils;
import com.gartedex.proj.ToastUtils;
import com.gartedex.proj.WeChatMsgBean;
import com.gartedex.proj.model.ScanBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements SensorEventListener {

    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    /**
     * Built in changeControll from the launch extra "type", and replaced by the viewurl that
     * reqChangeUrl receives.
     */
    private String Url;//服务器地址
    private String roomcode;//房间码
    private int port;
    /**
     * Read from the launch intent, and set to true just before reqChangeControll restarts this
     * activity with new extras.
     */
    private boolean isFlag = false;//是否为切换横竖屏后重启
    /**
     * 二维码常量
     **/
    private static final int SCANNING_REQUEST_CODE = 1;
    /**
     * Chunk count kept as text from the share-photo request; the parsed int goes into intCount.
     */
    private String count;//微信分享图片分段数
    private String title;//微信分享标题
    private String info;//微信分享内容
    /**
     * Scene selector from the game: "0", "1" and "2" pick a chat session, the timeline or
     * favorites; any other value leaves mTargetScene as it was.
     */
    private String session;//微信会话参数
    private static final int THUMB_SIZE = 90;//微信分享缩略图
    /**
     * Static and replaced on each registToWX or loginOfWX call, so each sendReq goes through the
     * most recently created API instance.
     */
    public static IWXAPI mWxApi;
    private JSONObject jsonObjectSharTextOfWC;//微信分享文本参数
    private JSONObject jsonObjectSharPicOfWC;//微信分享图片接收参数
    /**
     * 动态权限请求码
     */
    private static final int REQUEST_PERMISSION = 4; // 发起权限请求
    /**
     * The request codes are distinct so that onActivityResult can tell which pending action to
     * replay once the permission screen returns.
     */
    private static final int REQUEST_PERMISSION_PIC = 6; // 发起权限请求
    private static final int REQUEST_PERMISSION_TEXT = 8; // 发起权限请求
    private static final int REQUEST_PERMISSION_UPLOAD_FILE = 10; // 发起权限请求
    //必须的权限
    static final String[] PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"};//扫描二维码
    /**
     * Storage permissions are checked before an image is saved; the camera is needed for scanning
     * alone, which is why it appears in PERMISSIONS and not here.
     */
    static final String[] PERMISSIONS_SAVE_PIC = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};//保存图片
    static final String[] PERMISSIONS_SAVE_TEXT = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};//保存文本
    static final String[] PERMISSIONS_UPLOAD_FILE = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};//上传文件
    // 权限检查类  判断版本
    private PermissionsChecker mPermissionsChecker;
    /**
     * Holds the joined Base64 chunks received by reqSendImage; it is cleared to "" after each
     * complete image is shared or saved.
     */
    private String sendImage = "";
    /**
     * Target file name, including its extension. While it is null, a completed set of chunks is
     * shared to WeChat instead of being written to disk.
     */
    private String name;
    /**
     * Optional value echoed back in saveImageResult; when it is non-null, the save takes the
     * branch that shows no toast.
     */
    private String next;
    /**
     * Number of chunks expected for the current image, parsed from the "count" field of the header
     * request.
     */
    private int intCount;
    /**
     * Defaults to 0 and keeps the last chosen scene, so an unrecognized session value reuses the
     * previous target.
     */
    private int mTargetScene = 0;  //微信分享场景
    /**
     * 支付宝参数
     **/
    private AlipayRequester _paySender;
    /**
     * 传感器数据
     */
    private SensorManager manager;
    /**
     * A new object is created on each reqStartSampingDeviceMotion; onSensorChanged writes into it
     * and the handler reads it and strips its keys.
     */
    private JsonObject motionSample;
    /**
     * Each flag turns true when its sensor reports. All four must be true before a sample is
     * scheduled, and the handler clears them after sending.
     */
    private boolean is_orientation;// 方向传感器
    private boolean is_gyroscope;//  陀螺仪
    private boolean is_accelerometer;// 加速度计
    private boolean is_linear;//线性加速度传感器
    /**
     * Non-null while a send is scheduled but has not yet run. This stops a burst of sensor events
     * from queueing more than one task.
     */
    private TimerTask taskToGameSensor;
    /**
     * A single timer thread runs the one-shot send tasks; it is cancelled in onDestroy.
     */
    Timer timerOfSensor = new Timer();
    /**
     * Chunks received so far for the current image; it is compared with intCount and reset after
     * each completed image.
     */
    private int tempCount = 0;
    private File sdCardDir;
    private String message_save_pic;
    private String message_save_text;
    /**
     * The last file written by an image or text save; the text failure report reads its path.
     */
    private File savedFile;
    private String message_upload_file;//根据游戏传过来的Path路径上传文件
    /**
     * 进入游戏前
     **/
    private AlertDialog builder;

    /**
     * The "config" preferences file; the WeChat pay handler reads the "payServer" address from it.
     */
    SharedPreferences mSharedPreferences;//创建轻量级存储对象

    /**
     * The order matters here: the window feature must be requested before any content is set, and
     * initEgret must build nativeAndroid before its root layout becomes the content view. EventBus
     * registration comes last, so events are handled only once the runtime exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        mSharedPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Kept for startSaveText, which passes it to FileHelper.
        context = this;
        _paySender = new AlipayRequester();//支付宝初始化
        // Shows the full-screen cover dialog; it stays up until the game calls reqInitComplete or
        // the activity is destroyed.
        initGameBefore();//进入游戏前设置
        changeControll();//横竖屏设置
        initEgret();//egert初始化
        setContentView(nativeAndroid.getRootFrameLayout());
        EventBus.getDefault().register(this);//订阅事件
    }

    /**
     * 进入游戏前
     **/
    private void initGameBefore() {
        // The dialog is stretched to the display's full width and height with a transparent
        // background. Its layout is set after show(), since AlertDialog installs its own content
        // when first shown and would replace a layout set earlier.
        builder = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        //将builder对象转换成Dialog对象
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = builder.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = d.getHeight();
        builder.getWindow().setAttributes(p);
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        builder.show();
        builder.getWindow().setContentView(R.layout.dialog_initgamebefore);
    }

    /**
     * 横竖屏设置
     */
    private void changeControll() {
        // Reads the launch extras: direct 1 requests portrait, 2 requests landscape, and anything
        // else, including the default 0 when the extra is missing, leaves the declared
        // orientation. The type number goes into the resource path as ctrl<type>, so type 3 yields
        // a ctrl3 segment.
        Intent intent = getIntent();
        if (null != intent) {
            isFlag = intent.getBooleanExtra("isFlag", false);
            ip = intent.getStringExtra("ip");
            roomcode = intent.getStringExtra("roomcode");
            int direct = intent.getIntExtra("direct", 0);
            port = intent.getIntExtra("port", 0);
            int type = intent.getIntExtra("type", 0);
            Url = "http://res1.game-cdn.example/game/tvcontroller/ctrl" + type + "/gamever.php";//请求服务器的静态资源版本
            if (1 == direct) {//竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (2 == direct) {//横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * egert初始化
     */
    private void initEgret() {
        // The runtime object is created before the GL check, so setContentView in onCreate still
        // has a root layout even when the check fails.
        nativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 this returns before any interface is registered or the game is
        // loaded, so the cover dialog stays up and the game never sends reqInitComplete.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * Config Runtime's properties.  根据需求设置
         * showFPS: Sets whether to display the FPS.
         * fpsLogTime: Sets the log interval of the FPS.
         * disableNativeRender: Sets whether open the native rendering mode.
         * clearCache: Sets whether clear cache when Native player version is updated.
         * loadingTimeout: Load resources for timeout
         */
        {
            nativeAndroid.config.showFPS = false;
            nativeAndroid.config.fpsLogTime = 30;
            nativeAndroid.config.disableNativeRender = false;
            nativeAndroid.config.clearCache = false;
            nativeAndroid.config.loadingTimeout = 0;

            // Set the external interface methods, used to allow our WebView game  to call Native  发送消息，接收消息
            setExternalInterfaces();
        }
        //游戏首页地址
        if (!nativeAndroid.initialize("http://www.game-host.example/heimao/games/cattle/index.php")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Asks for confirmation before leaving; "yes" finishes the activity.
     */
    private void alertExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//获得对话框
        final AlertDialog alertDialog = builder.create();//初始化自定义的Dialog
        builder.setTitle("提示").setMessage("确认退出游戏吗？")//设置对话框的标题
                .setPositiveButton("是", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {//添加取消
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming are passed on to the runtime so the game stops and restarts along
        // with the activity.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    /**
     * 重写返回键点击事件，交给游戏处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is first reported to the game as "backClick" with an empty argument. Every
        // key returns false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.e(TAG, "按下回退键");
            nativeAndroid.callExternalInterface("backClick", "");
            return false;//若返回true,则表示屏蔽系统的返回按钮
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate and the sampling handler set up: the EventBus subscription, any
        // sensor listener, and the timer. Nothing is scheduled after the cancel. The cover dialog
        // is dismissed in case the game never sent reqInitComplete.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (manager != null) {
            manager.unregisterListener(this);
        }
        timerOfSensor.cancel();
        builder.dismiss();
    }

    /**
     * Each setExternalInterface call binds a name the game can call to a callback that receives
     * the game's string argument; registering the same name again would replace the earlier
     * binding.
     */
    private void setExternalInterfaces() {
        //收到初始化消息后调用，可以在此时移除 logo 屏蔽画面 ，参数为 null
        nativeAndroid.setExternalInterface("reqInitComplete", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Logger.e(TAG, "发送初始化程序成功的消息，参数无,用于移除 logo 屏蔽画面");
                // The game signals that it is ready, so the cover dialog created in initGameBefore
                // is removed.
                builder.dismiss();
            }
        });
        //原生程序关闭  发送请求告知原生程序将要关闭
        nativeAndroid.setExternalInterface("reqCloseGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Logger.e(TAG, "请求关闭游戏,参数无");
                MainActivity.this.finish();
            }
        });
        //游戏请求手机震动  请求手机震动，参数无
        nativeAndroid.setExternalInterface("reqShakeMobile", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Logger.e(TAG, "震动");
                Vibrator vib = (Vibrator) MainActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                // The Vibrator pattern starts with a delay and then alternates on and off times in
                // milliseconds: wait 100, vibrate 100, wait 100, vibrate 100. That gives two short
                // pulses, and -1 means the pattern does not repeat.
                long[] pattern = {100, 100, 100, 100};   // 停止 开启 停止 开启
                vib.vibrate(pattern, -1);           // 不重复
            }
        });
        //游戏请求复制字符串到手机剪切板  请求复制字符串到手机剪切板，参数为字符串描述
        nativeAndroid.setExternalInterface("reqCopyString", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                ClipboardManager cm = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // The whole argument is copied to the clipboard, and the toast repeats it back to
                // the user.
                cm.setText(message);
                ToastUtils.showToast(MainActivity.this, message + "，已经复制到剪切板");
            }
        });

        setMoreExternalInterfaces();
    }

    private void setMoreExternalInterfaces() {
        // Set external interface "sendToNative"  //接受消息条
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Echo test: a message "hi" comes back to the game through sendToJS as "Native get
                // message: hi".
                String str = "Native get message: ";
                str += message;
                Log.d(TAG, str);
                // Call the external interface "sendToJS", send the message to JavaScript.
                nativeAndroid.callExternalInterface("sendToJS", str);
            }
        });

        //设置外部接口"reqExtroInfo"  请求第三方SDK信息
        nativeAndroid.setExternalInterface("reqExtroInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // Set external interface "reqChangeControll"  横竖屏切换 重启Activity
        nativeAndroid.setExternalInterface("reqChangeControll", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Expects JSON with roomcode, type, direct, ip and port; getInt also accepts
                // numeric strings. finish() only marks the activity to close once this callback
                // returns, so the new instance still starts and reads these extras in
                // changeControll. If any key is missing, a JSON exception is thrown after finish()
                // and caught here, and the activity closes without a successor.
                try {
                    isFlag = true;
                    finish();
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    JSONObject jsonObject_ChangeControl = new JSONObject(message);
                    String roomcode = jsonObject_ChangeControl.getString("roomcode");
                    int type = jsonObject_ChangeControl.getInt("type");
                    int direct = jsonObject_ChangeControl.getInt("direct");
                    String ip = jsonObject_ChangeControl.getString("ip");
                    int port = jsonObject_ChangeControl.getInt("port");
                    intent.putExtra("roomcode", roomcode);
                    intent.putExtra("type", type);
                    intent.putExtra("direct", direct);
                    intent.putExtra("ip", ip);
                    intent.putExtra("port", port);
                    intent.putExtra("isFlag", isFlag);
                    MainActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //设置外部接口"reqStartSampingDeviceMotion"   开启传感器   请求开启采集设备运动数据
        nativeAndroid.setExternalInterface("reqStartSampingDeviceMotion", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // All five sensor types are registered at the fastest rate. Magnetic-field events
                // are received but ignored in onSensorChanged. If a device lacks one of the four
                // motion sensors, its flag never becomes true and no sample is sent.
                motionSample = new JsonObject();
                manager = (SensorManager) getSystemService(SENSOR_SERVICE);
                manager.registerListener(MainActivity.this, manager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
                manager.registerListener(MainActivity.this, manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
                manager.registerListener(MainActivity.this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
                manager.registerListener(MainActivity.this, manager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);
                manager.registerListener(MainActivity.this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
            }
        });
        nativeAndroid.setExternalInterface("reqStopSampingDeviceMotion", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {//请求停止采集手机设备数据
                // Removes every sensor this listener registered. A send task that is already
                // scheduled still runs once and delivers the last complete sample.
                if (manager != null) {
                    manager.unregisterListener(MainActivity.this);
                }
            }
        });
        //------------------------------------------------------------------微信----------------------------------
        //微信登录
        nativeAndroid.setExternalInterface("reqWXLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The result does not come back here; onGetWeChatMsgSuccessEvent forwards it once
                // the login event is posted.
                loginOfWX();
            }
        });
        nativeAndroid.setExternalInterface("reqCachInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The raw message is stored under the key "reqCachInfo", and each top-level key is
                // then stored as its own string entry. For example {"a":"x","b":3} stores a→"x"
                // and b→"3", because getString converts non-string values to text. The message is
                // echoed through cachInfoResult even when parsing fails.
                SpUtils.putString(MainActivity.this, "reqCachInfo", message);
                try {
                    JSONObject hostObject = new JSONObject(message);
                    Iterator<String> sIterator = hostObject.keys();
                    while (sIterator.hasNext()) {
                        String key = sIterator.next();
                        String value = hostObject.getString(key);
                        SpUtils.putString(MainActivity.this, key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeAndroid.callExternalInterface("cachInfoResult", message);
            }
        });
        nativeAndroid.setExternalInterface("reqScanningCode", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Checks permissions first; the scan result later reaches the game through
                // onActivityResult and onScanResultEvent.
                startScan();//调用摄像头
            }
        });
        nativeAndroid.setExternalInterface("reqChangeUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // viewurl replaces Url before params is parsed, so a malformed params string still
                // keeps the new address. If viewurl is missing, the outer catch leaves Url
                // unchanged. params may be a JSON string or a nested object, because getString
                // turns either into text that is parsed again.
                try {
                    JSONObject json_view = new JSONObject(message);
                    String viewurl = json_view.getString("viewurl");
                    Url = viewurl;
                    String params = json_view.getString("params");
                    JSONObject json_view_params;
                    try {
                        json_view_params = new JSONObject(params);
                        Iterator<String> sIterator = json_view_params.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = json_view_params.getString(key);
                            // 逐项存入轻量级存储
                            SpUtils.putString(MainActivity.this, key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //支付宝支付
        nativeAndroid.setExternalInterface("reqAlipay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Only the parsing and the hand-off happen here; the outcome reaches the game
                // through onPayOfAliEvent as AlipayResult.
                payOfAli(message);
            }
        });
        //微信支付
        nativeAndroid.setExternalInterface("reqWXPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The game's argument is not used. The order body and fee are fixed in the query,
                // and the server address comes from the "payServer" preference, with a built-in
                // default when it is unset. registToWX runs first so that mWxApi exists when the
                // response arrives.
                Logger.e(TAG, "微信支付");
                registToWX();
                String url = mSharedPreferences.getString("payServer", "http://192.168.31.75:8080") + "/getPrepayId?body=IOS_Test&total_fee=10";
                OkHttpUtils.get()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // A failed request is only logged, so the game receives no
                                // WXPayResult for it.
                                Logger.e(TAG, "错误");
                            }

                            @Override
                            public void onResponse(String response) {
                                Logger.e(TAG, "成功" + response);
                                // The server response must contain partnerid, prepayid, noncestr,
                                // timestamp and sign; a missing key throws, is caught, and no
                                // payment screen opens. The package value "Sign=WXPay" is the
                                // fixed value the WeChat payment request expects. The outcome
                                // returns through onWXPayEvent.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String partnerid = jsonObject.getString("partnerid");
                                    String prepayid = jsonObject.getString("prepayid");
                                    String noncestr = jsonObject.getString("noncestr");
                                    String timestamp = jsonObject.getString("timestamp");
                                    String sign = jsonObject.getString("sign");
                                    PayReq payReq = new PayReq();
                                    payReq.appId = Constant.WEI_APPID;
                                    payReq.partnerId = partnerid;
                                    payReq.prepayId = prepayid;
                                    payReq.packageValue = "Sign=WXPay";
                                    payReq.nonceStr = noncestr;
                                    payReq.timeStamp = timestamp;
                                    payReq.sign = sign;
                                    mWxApi.sendReq(payReq);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        //微信分享图片
        nativeAndroid.setExternalInterface("reqWXSharePhoto", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Only stores the share parameters and the chunk count; the image itself arrives
                // afterwards as reqSendImage chunks and is shared once all have arrived, provided
                // name is null.
                registToWX();
                sharePicOfWC(message);//微信分享
            }
        });
        nativeAndroid.setExternalInterface("reqWXShareText", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                shareTextOfWeChat(message);
            }
        });
        nativeAndroid.setExternalInterface("reqSaveImage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The request is kept in a field so that onActivityResult can replay it after the
                // permission screen.
                message_save_pic = message;
                savePic(message_save_pic);//保存图片
            }
        });
        nativeAndroid.setExternalInterface("reqSaveText", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                message_save_text = message;
                saveText(message_save_text);//保存文本
            }
        });
        nativeAndroid.setExternalInterface("reqUploadFile", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                message_upload_file = message;
                startUploadFile(message_upload_file);//上传文件
            }
        });
        //接收JS传过来的图片Base64String
        nativeAndroid.setExternalInterface("reqSendImage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Chunks are joined in arrival order, and work starts once the count reaches the
                // number set by the last header request. For example, a count of "3" means three
                // calls are joined and then decoded. When name is null the image is shared. When
                // name is non-empty, it is saved, with a toast if next is null or with next echoed
                // back and no toast if next is set.
                tempCount++;
                sendImage += message;
                if (tempCount == intCount) {
                    if (name == null) {
                        // Base64.DEFAULT accepts input with or without line breaks, so chunks
                        // split at any point decode the same once joined.
                        byte[] bytes = Base64.decode(sendImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        int bimapSize = getBitmapSize(bitmap);
                        Logger.e("MainActivity", "bimapSize" + bimapSize);
                        WXImageObject imgObj = new WXImageObject(bitmap);

                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        //设置缩略图
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                        int thumbBmpSize = getBitmapSize(thumbBmp);
                        Logger.e("MainActivity", "thumbBmpSize" + thumbBmpSize);
                        bitmap.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                        // Same mapping as the text share: "0" a chat session, "1" the timeline,
                        // "2" favorites.
                        if ("0".equals(session)) {
                            mTargetScene = SendMessageToWX.Req.WXSceneSession;
                        } else if ("1".equals(session)) {
                            mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                        } else if ("2".equals(session)) {
                            mTargetScene = SendMessageToWX.Req.WXSceneFavorite;
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        req.scene = mTargetScene;
                        mWxApi.sendReq(req);
                        // Resetting here lets the next image start from an empty buffer; the
                        // result comes back later through onWXSharePhotoEvent.
                        tempCount = 0;
                        sendImage = "";
                    } else if (!"".equals(name)) {
                        if (next == null) {
                            try {
                                File file = null;
                                // Rejects names that would resolve outside the egret directory,
                                // such as "../x.png", by throwing IOException. That leads to the
                                // failure report below before anything is decoded or written.
                                ensureInside(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret"), name);
                                byte[] bitmapArray = Base64.decode(sendImage, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                                        bitmapArray.length);
                                BufferedOutputStream bos = null;
                                // type picks the encoder. Quality 100 gives the highest JPEG
                                // quality, and PNG, being lossless, ignores the quality value.
                                // mkdir creates just the egret level, so the storage root must
                                // already exist.
                                if (type.equals("jpg")) {
                                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret");
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }

                                    Logger.e("MainActivity", "file文件夹路径" + file.getAbsolutePath());
                                    savedFile = new File(file.getAbsolutePath(), name);
                                    Logger.e("MainActivity", "file2文件路径" + savedFile.getAbsolutePath());
                                    bos = new BufferedOutputStream(new FileOutputStream(savedFile));
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                } else if (type.equals("png")) {
                                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret");
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    Logger.e("MainActivity", "file文件夹路径" + file.getAbsolutePath());
                                    savedFile = new File(file.getAbsolutePath(), name);
                                    Logger.e("MainActivity", "file2文件路径" + savedFile.getAbsolutePath());
                                    bos = new BufferedOutputStream(new FileOutputStream(savedFile));
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                }
                                bos.flush();
                                bos.close();
                                JsonObject jsonObject = new JsonObject();
                                // "path" is the egret directory, not the file itself; the game
                                // joins it with "name" to locate the file.
                                jsonObject.addProperty("path", file.getAbsolutePath());
                                jsonObject.addProperty("name", name);
                                jsonObject.addProperty("type", type);
                                jsonObject.addProperty("code", "0");
                                jsonObject.addProperty("msg", "保存图片成功");
                                ToastUtils.showToast(MainActivity.this, "保存图片成功");
                                Logger.e("MainActivity", "保存图片_C_H_SaveImageResult--" + jsonObject.toString());
                                nativeAndroid.callExternalInterface("saveImageResult", jsonObject.toString());
                                // Clearing name sends the next completed set of chunks down the
                                // share path unless a new save header sets it again.
                                tempCount = 0;
                                name = null;
                                sendImage = "";
                            } catch (Exception e) {
                                // Any exception during decoding, the path check or writing is
                                // reported with code "-1" and empty path, name and type fields,
                                // and the buffers are reset as on success.
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("path", "");
                                jsonObject.addProperty("name", "");
                                jsonObject.addProperty("type", "");
                                jsonObject.addProperty("code", "-1");
                                jsonObject.addProperty("msg", "保存图片失败");
                                ToastUtils.showToast(MainActivity.this, "保存图片失败");
                                Logger.e("MainActivity", "保存图片失败_C_H_SaveImageResult--" + jsonObject.toString());
                                nativeAndroid.callExternalInterface("saveImageResult", jsonObject.toString());
                                e.printStackTrace();
                                tempCount = 0;
                                name = null;
                                sendImage = "";
                            }
                        } else if (!"".equals(next)) {
                            try {
                                File file = null;
                                ensureInside(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret"), name);
                                byte[] bitmapArray = Base64.decode(sendImage, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                                        bitmapArray.length);
                                BufferedOutputStream bos = null;
                                if (type.equals("jpg")) {
                                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret");
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }

                                    Logger.e("MainActivity", "file文件夹路径" + file.getAbsolutePath());
                                    savedFile = new File(file.getAbsolutePath(), name);
                                    Logger.e("MainActivity", "file2文件路径" + savedFile.getAbsolutePath());
                                    bos = new BufferedOutputStream(new FileOutputStream(savedFile));
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                } else if (type.equals("png")) {
                                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret");
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    Logger.e("MainActivity", "file文件夹路径" + file.getAbsolutePath());
                                    savedFile = new File(file.getAbsolutePath(), name);
                                    Logger.e("MainActivity", "file2文件路径" + savedFile.getAbsolutePath());
                                    bos = new BufferedOutputStream(new FileOutputStream(savedFile));
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                }
                                bos.flush();
                                bos.close();
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("path", file.getAbsolutePath());
                                jsonObject.addProperty("name", name);
                                jsonObject.addProperty("type", type);
                                jsonObject.addProperty("code", "0");
                                jsonObject.addProperty("next", next);
                                jsonObject.addProperty("msg", "保存图片成功");
                                Logger.e("MainActivity", "保存图片_C_H_SaveImageResult--" + jsonObject.toString());
                                nativeAndroid.callExternalInterface("saveImageResult", jsonObject.toString());
                                tempCount = 0;
                                name = null;
                                sendImage = "";
                            } catch (Exception e) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("path", "");
                                jsonObject.addProperty("name", "");
                                jsonObject.addProperty("type", "");
                                jsonObject.addProperty("code", "-1");
                                jsonObject.addProperty("next", next);
                                jsonObject.addProperty("msg", "保存图片失败");
                                Logger.e("MainActivity", "保存图片失败_C_H_SaveImageResult--" + jsonObject.toString());
                                nativeAndroid.callExternalInterface("saveImageResult", jsonObject.toString());
                                e.printStackTrace();
                                tempCount = 0;
                                name = null;
                                sendImage = "";
                            }
                        }
                    }
                }
            }
        });
        nativeAndroid.setExternalInterface("reqShowImage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Reads the fixed file egret/hello.png from external storage. If it cannot be
                // opened or read, the handler returns without telling the game.
                File imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/egret/hello.png");
                byte[] data = null;
                try {
                    InputStream in = new FileInputStream(imgFile);
                    data = new byte[in.available()];
                    in.read(data);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // NO_WRAP leaves out line breaks, so cutting the string by length gives chunks
                // that join back exactly.
                String result = Base64.encodeToString(data, Base64.NO_WRAP);
                //Base64编码后的字符串按200000分段发送
                String[] strings;
                int count;
                try {
                    // The count is rounded up. For example, a length of 450000 gives 450000/200000
                    // = 2 with a remainder of 50000, so the count is 3, and the chunks are
                    // [0,200000), [200000,400000) and [400000,450000). An empty file gives a count
                    // of 0 and no sendImage calls.
                    count = result.length() / 200000;
                    if (result.length() % 200000 > 0) {
                        count++;
                    }
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("count", count + "");
                    Logger.e("MainActivity", "C_H_ShowImage" + jsonObject.toString());
                    // The game is told how many chunks to expect before the first sendImage
                    // arrives.
                    nativeAndroid.callExternalInterface("c_h_showImage", jsonObject.toString());

                    strings = new String[count];
                    String upStr = "";
                    if (count > 0) {
                        for (int index = 0; index < count; index++) {
                            // The last chunk runs to the end of the string, so it may be shorter
                            // than 200000.
                            if (index == (count - 1)) {
                                upStr = result.substring(index * 200000, result.length());
                            } else {
                                upStr = result.substring(index * 200000, index * 200000 + 200000);
                            }
                            strings[index] = upStr;
                            nativeAndroid.callExternalInterface("sendImage", upStr);
                        }
                    }
                    Logger.e("MainActivity", "strings[]" + strings.toString());


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * From API 23 on, missing storage permissions first open the permission screen, and
     * onActivityResult then replays the stored request whatever result code comes back. Earlier
     * versions upload straight away.
     */
    private void startUploadFile(String message) {
        mPermissionsChecker = new PermissionsChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS_UPLOAD_FILE)) {
                startPermissionsUploadFileActivity();
            } else {
                uploadFile(message);//上传文件
            }
        } else {
            uploadFile(message);//上传文件
        }
    }

    private void uploadFile(String message) {
        try {
            // Requires serverPath, path, filename, mineType and posParam, and inside posParam
            // fileType, fileName and file. A missing key throws, is caught below, and no
            // UploadFileResult is sent. The file value is only checked for presence.
            JSONObject jsonObject_UploadFile = new JSONObject(message);
            String serverPath = jsonObject_UploadFile.getString("serverPath");
            String path = jsonObject_UploadFile.getString("path");
            String filename = jsonObject_UploadFile.getString("filename");
            String mineType = jsonObject_UploadFile.getString("mineType");
            String posParam = jsonObject_UploadFile.getString("posParam");
            //需要对参数进行单独解析
            JSONObject jsonObject = new JSONObject(posParam);
            String fileType = jsonObject.getString("fileType");
            String fileName = jsonObject.getString("fileName");
            jsonObject.getString("file");

            // The local file is path + "/" + filename and must resolve inside the egret directory;
            // a path ending in "/.." fails the check and nothing is uploaded.
            File upLoadFile = new File(path + "/" + filename);
            ensureInside(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret"), upLoadFile);
            Map<String, String> params = new HashMap<>();
            params.put("fileType", fileType);
            // Sends a multipart POST to serverPath. Its "file" part is named with posParam's
            // fileName, not with the outer filename, and fileType goes as a form field.
            OkHttpUtils.post()
                    .addFile("file", fileName, upLoadFile)
                    .url(serverPath)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // Both callbacks report the same fields, with fileUrl set to
                            // serverPath; they differ only in code ("-1" or "0"), message and
                            // toast.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("code", "-1");
                            jsonObject.addProperty("msg", "上传文件失败");
                            jsonObject.addProperty("fileUrl", serverPath);
                            jsonObject.addProperty("path", path);
                            jsonObject.addProperty("fileName", fileName);
                            jsonObject.addProperty("mineType", mineType);
                            jsonObject.addProperty("posParam", posParam);
                            Logger.e("MainActivity", "上传文件失败_C_H_UploadFileResult--" + jsonObject.toString());
                            nativeAndroid.callExternalInterface("UploadFileResult", jsonObject.toString());
                            ToastUtils.showToast(MainActivity.this, "保存并上传失败");
                            Logger.e(TAG, "错误");
                        }

                        @Override
                        public void onResponse(String response) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("code", "0");
                            jsonObject.addProperty("msg", "上传文件成功");
                            jsonObject.addProperty("fileUrl", serverPath);
                            jsonObject.addProperty("path", path);
                            jsonObject.addProperty("fileName", fileName);
                            jsonObject.addProperty("mineType", mineType);
                            jsonObject.addProperty("posParam", posParam);
                            Logger.e(TAG, "上传文件成功_C_H_UploadFileResult--" + jsonObject.toString());
                            nativeAndroid.callExternalInterface("UploadFileResult", jsonObject.toString());
                            ToastUtils.showToast(MainActivity.this, "保存并上传成功");
                            Logger.e(TAG, "成功" + response);
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The chosen request code steers onActivityResult back to uploadFile.
     */
    private void startPermissionsUploadFileActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_PERMISSION_UPLOAD_FILE, PERMISSIONS_UPLOAD_FILE);
    }

    private Context context;

    private void saveText(String message_save_text) {
        // Same permission gate as for uploads; from API 23 on, a missing permission replays the
        // stored request through onActivityResult.
        mPermissionsChecker = new PermissionsChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS_SAVE_TEXT)) {
                startPermissionsTextActivity();
            } else {
                //进入到这里代表没有缺少权限
                startSaveText(message_save_text);//保存文本
            }
        } else {
            //6.0以下直接保存文件
            startSaveText(message_save_text);//保存文本
        }
    }

    private void startSaveText(String message_save_text) {
        try {
            // Requires data, type and name. type must be present, yet the result always reports
            // "txt".
            JSONObject jsonObject_SaveText = new JSONObject(message_save_text);
            String data = jsonObject_SaveText.getString("data");
            jsonObject_SaveText.getString("type");
            String name = jsonObject_SaveText.getString("name");
            new FileHelper(context);
            try {
                sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "egret");
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdir();
                }
                Logger.e("MainActivity", "file文件夹路径" + sdCardDir.getAbsolutePath());
                // savedFile is assigned before the path check, so the failure report below can
                // still read its path when ensureInside throws.
                savedFile = new File(sdCardDir.getAbsolutePath(), name);
                ensureInside(sdCardDir, name);
                Logger.e("MainActivity", "file2文件路径" + savedFile.getAbsolutePath());
                FileOutputStream outStream = new FileOutputStream(savedFile);
                // getBytes uses the platform default charset, which is UTF-8 on Android; an
                // existing file of the same name is overwritten.
                outStream.write(data.getBytes());
                outStream.close();
                ToastUtils.showToast(this, " 保存文件成功");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("path", savedFile.getAbsolutePath());
                jsonObject.addProperty("type", "txt");
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("code", "0");
                jsonObject.addProperty("msg", "保存文本成功");
                Logger.e("MainActivity", "保存文本_C_H_SaveTextResult--" + jsonObject.toString());
                nativeAndroid.callExternalInterface("saveTextResult", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(getApplicationContext(), "保存文本失败");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("path", savedFile.getAbsolutePath());
                jsonObject.addProperty("type", "txt");
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("code", "-1");
                jsonObject.addProperty("msg", "保存文本失败");
                Logger.e("MainActivity", "保存文本失败_C_H_SaveTextResult--" + jsonObject.toString());
                nativeAndroid.callExternalInterface("saveTextResult", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startPermissionsTextActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_PERMISSION_TEXT, PERMISSIONS_SAVE_TEXT);
    }

    /**
     * Resolves name against dir and checks the result; for example, "sub/a.png" passes and
     * "../a.png" throws.
     */
    private static void ensureInside(File dir, String name) throws IOException {
        ensureInside(dir, new File(dir, name));
    }

    private static void ensureInside(File dir, File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before the comparison. Requiring
        // the prefix to be dir plus a separator rejects a sibling such as "egret2" as well as the
        // directory itself.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(dirPath + File.separator)) {
            throw new IOException("Invalid file path: " + file);
        }
    }

    private void savePic(String message) {
        // Only the header is parsed after the permission check; writing happens in reqSendImage
        // once all chunks have arrived.
        mPermissionsChecker = new PermissionsChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS_SAVE_PIC)) {
                startPermissionsPicActivity();
            } else {
                //进入到这里代表没有缺少权限
                startSavePic(message);//保存图片
            }
        } else {
            //6.0以下直接保存文件
            startSavePic(message);//保存图片
        }
    }

    private void startSavePic(String message) {
        try {
            // Sets up the chunked save that reqSendImage completes: name with its extension, type
            // "jpg" or "png", an optional next value, and the expected chunk count.
            JSONObject json_pic = new JSONObject(message);
            String count = json_pic.getString("count");
            name = json_pic.getString("name");//带后缀
            type = json_pic.getString("type");
            // next is cleared first so that a value from an earlier request cannot carry over. The
            // presence test is a substring search on the raw message text, not a key lookup.
            next = null;
            if (message.contains("next")) {
                next = json_pic.getString("next");
            }
            // For example, "3" gives 3. Non-numeric text throws, and the catch leaves intCount at
            // its earlier value.
            intCount = Integer.valueOf(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPermissionsPicActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_PERMISSION_PIC, PERMISSIONS_SAVE_PIC);
    }

    /**
     * Image format from the save header, "jpg" or "png", read when reqSendImage writes the file.
     */
    private String type;
    /**
     * Read from the launch intent in changeControll.
     */
    private String ip;


    private void shareTextOfWeChat(String message) {
        // The API is registered before the dialog opens so that mWxApi is ready when the share
        // button is pressed.
        registToWX();
        shareTextOfWC(message);
    }

    private void shareTextOfWC(String message) {
        try {
            // Requires session and info, and stores both. The text that is shared is whatever the
            // user types into the dialog's field, not info.
            jsonObjectSharTextOfWC = new JSONObject(message);
            session = jsonObjectSharTextOfWC.getString("session");
            info = jsonObjectSharTextOfWC.getString("info");

            final EditText editor = new EditText(this);
            //设置布局的宽高
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            //设置到文本框中
            editor.setLayoutParams(params);
            //给添加一条提示字段
            editor.setHint("请输入要分享文本信息");

            //弹框的显示
            MMAlert.showAlert(this, "微信分享文本", editor, getString(R.string.app_share), getString(R.string.app_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty field sends nothing and gives the game no reply. Otherwise
                            // a text message is built, with the same text as its description, for
                            // the scene chosen by session.
                            String text = editor.getText().toString();
                            if (text != null && text.length() != 0) {
                                WXTextObject textObj = new WXTextObject();
                                textObj.text = text;

                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = textObj;
                                msg.description = text;

                                if ("0".equals(session)) {
                                    mTargetScene = SendMessageToWX.Req.WXSceneSession;
                                } else if ("1".equals(session)) {
                                    mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                                } else if ("2".equals(session)) {
                                    mTargetScene = SendMessageToWX.Req.WXSceneFavorite;
                                }

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("text");
                                req.message = msg;
                                req.scene = mTargetScene;
                                mWxApi.sendReq(req);
                            }
                        }
                    },
                    null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the measure available on the running API level: from KitKat the allocation size, which
     * can exceed the pixel data when a bitmap is reused; from Honeycomb MR1 the byte count;
     * otherwise row bytes times height. For example, a 90 by 90 ARGB_8888 bitmap gives 360 × 90 =
     * 32400. Here its results are only logged.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Creates a new API instance on every call, with signature checking turned off by the false
     * argument, and registers the app id so that later sendReq calls are accepted.
     */
    private void registToWX() {
        //第二个参数是指你应用在微信开放平台上的AppID
        mWxApi = WXAPIFactory.createWXAPI(this, Constant.WEI_APPID, false);
        //将应用的appId注册到微信
        mWxApi.registerApp(Constant.WEI_APPID);
    }

    private void sharePicOfWC(String message) {
        try {
            // Stores the share parameters, then parses count to set intCount. A missing key throws
            // at that point, and the fields after it keep their earlier values.
            jsonObjectSharPicOfWC = new JSONObject(message);
            session = jsonObjectSharPicOfWC.getString("session");
            title = jsonObjectSharPicOfWC.getString("title");
            info = jsonObjectSharPicOfWC.getString("info");
            count = jsonObjectSharPicOfWC.getString("count");
            intCount = Integer.valueOf(count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXSharePhotoEvent(WXSharePhotoEvent event) {
        // ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it. The game
        // receives wxShareResult with code "0" on success and "1" on failure.
        if (event.b) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "0");
            jsonObject.addProperty("msg", "微信分享成功");
            Logger.e(TAG, "微信分享成功_C_H_AlipayResult--" + jsonObject.toString());
            nativeAndroid.callExternalInterface("wxShareResult", jsonObject.toString());
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "1");
            jsonObject.addProperty("msg", "微信分享失败");
            Logger.e(TAG, "微信分享失败_C_H_AlipayResult--" + jsonObject.toString());
            nativeAndroid.callExternalInterface("wxShareResult", jsonObject.toString());
        }
    }

    //监听事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPayEvent(WXPayEvent event) {
        // Forwards the payment outcome to the game as WXPayResult, with code "0" on success and
        // "1" on failure.
        if (event.b) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "0");
            jsonObject.addProperty("msg", "微信支付成功");
            Logger.e(TAG, "微信支付成功_C_H_WXPayResult--" + jsonObject.toString());
            nativeAndroid.callExternalInterface("WXPayResult", jsonObject.toString());
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "1");
            jsonObject.addProperty("msg", "微信支付失败");
            Logger.e(TAG, "微信支付失败_C_H_WXPayResult--" + jsonObject.toString());
            nativeAndroid.callExternalInterface("WXPayResult", jsonObject.toString());
        }
    }

    private String buildTransaction(final String type) {
        // Produces a request id such as "img" followed by the current time in milliseconds; a null
        // type gives the bare number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayOfAliEvent(PayOfAliEvent event) {
        // Forwards the Alipay outcome to the game as AlipayResult, with code "0" on success and
        // "1" on failure.
        if (event.b) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "0");
            jsonObject.addProperty("msg", "支付宝支付成功");
            Logger.e(TAG, "支付宝支付成功_C_H_AlipayResult--" + jsonObject.toString());
            nativeAndroid.callExternalInterface("AlipayResult", jsonObject.toString());
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", "1");
            jsonObject.addProperty("msg", "支付宝支付失败");
            Logger.e(TAG, "支付宝支付失败_C_H_AlipayResult--" + jsonObject.toString());
            nativeAndroid.callExternalInterface("AlipayResult", jsonObject.toString());
        }
    }


    private void payOfAli(String message) {
        try {
            // Requires pid, count, itemid and itemname, but only pid and count are passed to the
            // requester.
            JSONObject jsonObjectOfAliPay = new JSONObject(message);
            String pid = jsonObjectOfAliPay.getString("pid");
            String count = jsonObjectOfAliPay.getString("count");
            jsonObjectOfAliPay.getString("itemid");
            jsonObjectOfAliPay.getString("itemname");
            _paySender.requestBuy(MainActivity.this, pid, count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startScan() {
        // The camera permission is part of this set. When it is missing from API 23 on, scanning
        // starts only if the permission screen returns RESULT_OK.
        mPermissionsChecker = new PermissionsChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            } else {
                //进入到这里代表没有缺少权限
                startScanning();
            }
        } else {
            //6.0以下直接打开摄像头
            startScanning();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_PERMISSION, PERMISSIONS);
    }

    private void startScanning() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, MipcaActivityCapture.class);
        // CLEAR_TOP closes any activities above an existing scanner instance, so there is no
        // stacked second scanner; the result comes back under request code 1.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNING_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed scan is posted to EventBus and comes back to this activity through
        // onScanResultEvent; a cancelled scan sends the game nothing. The storage cases replay
        // their stored request whatever resultCode is.
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();//处理结果
                    Logger.e(TAG, "扫二维码结果" + bundle.getString("result"));
                    ScanBean scanBean = new ScanBean();
                    scanBean.ScanCode = "0";
                    scanBean.ScanMsg = "扫描成功";
                    scanBean.ScanContent = bundle.getString("result");
                    EventBus.getDefault().post(new ScanResultEvent(scanBean));
                }
                break;
            case REQUEST_PERMISSION:
                // 调用系统相机申请拍照权限回调
                if (resultCode == RESULT_OK) {
                    startScanning();
                }
                break;
            case REQUEST_PERMISSION_PIC:
                startSavePic(message_save_pic);//保存图片
                break;
            case REQUEST_PERMISSION_TEXT:
                startSaveText(message_save_text);
                break;
            case REQUEST_PERMISSION_UPLOAD_FILE:
                uploadFile(message_upload_file);
                break;
        }
    }

    //回传给游戏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanResultEvent(ScanResultEvent event) {
        // Passes the scan outcome to the game as scanningCodeResult, with code "0" and the scanned
        // text as content when coming from onActivityResult.
        ScanBean scanBean = event.scanBean;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", scanBean.ScanCode);
        jsonObject.addProperty("msg", scanBean.ScanMsg);
        jsonObject.addProperty("content", scanBean.ScanContent);
        Logger.e(TAG, "二维码扫描_C_H_ScanningResult--" + jsonObject.toString());
        nativeAndroid.callExternalInterface("scanningCodeResult", jsonObject.toString());
    }

    private void loginOfWX() {
        //第二个参数是指你应用在微信开放平台上的AppID
        mWxApi = WXAPIFactory.createWXAPI(this, Constant.WEI_APPID, false);
        //将应用的appId注册到微信
        mWxApi.registerApp(Constant.WEI_APPID);
        // Without the WeChat app installed, only a toast is shown and the game gets no
        // wxLoginResult.
        if (!mWxApi.isWXAppInstalled()) {//如果没安装微信
            ToastUtils.showToast(MainActivity.this, "您还未安装微信客户端");
        } else {//sendReq唤起微信,snsapi_userinfo授权登录,diandi_wx_login表示回调参数
            final SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for profile access, and state is a value returned
            // with the authorization response.
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            mWxApi.sendReq(req);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWeChatMsgSuccessEvent(GetWeChatMsgSuccessEvent event) {
        String code;//错误码
        String msg;//信息
        String openid;//用户openid
        JsonObject jsonObject = new JsonObject();
        WeChatMsgBean weChatMsgBean = event.weChatMsgBean;
        // On success the openid comes from the stored "openid" entry. On failure the code, message
        // and openid come from the stored error entries. Both cases add the profile fields from
        // the event's bean, so that bean must be present either way.
        if (event.b) {//获取成功
            code = "0";
            msg = "微信登录成功";
            jsonObject.addProperty("code", code);
            jsonObject.addProperty("msg", msg);
            jsonObject.addProperty("openid", SpUtils.getString(MainActivity.this, "openid"));
        } else {//获取失败
            code = SpUtils.getString(MainActivity.this, "weChatErrorCode");
            msg = SpUtils.getString(MainActivity.this, "weChatErrorMsg");
            openid = SpUtils.getString(MainActivity.this, "weChatErrorOpenid");
            jsonObject.addProperty("code", code);
            jsonObject.addProperty("msg", msg);
            jsonObject.addProperty("openid", openid);
        }
        jsonObject.addProperty("faceurl", weChatMsgBean.getHeadimgurl());
        jsonObject.addProperty("sex", weChatMsgBean.getSex() + "");
        jsonObject.addProperty("nickname", weChatMsgBean.getNickname());
        Logger.e(TAG, "微信登录_C_H_WXLoginResult--" + jsonObject.toString());
        nativeAndroid.callExternalInterface("wxLoginResult", jsonObject.toString());
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The orientation sensor reports azimuth, pitch and roll in values[0..2], which are sent
        // as roteZ, -roteX and -roteY. The gyroscope gives angular speed, the accelerometer
        // includes gravity, and linear acceleration excludes it; a phone lying flat gives accGZ of
        // about 9.8 and linear values near 0.
        int type = sensorEvent.sensor.getType();
        switch (type) {
            // 传感器信息改变时执行该方法
            case Sensor.TYPE_ORIENTATION://方向传感器
                float[] orientation_value = sensorEvent.values;
                motionSample.addProperty("roteX", -orientation_value[1]);
                motionSample.addProperty("roteY", -orientation_value[2]);
                motionSample.addProperty("roteZ", orientation_value[0]);
                is_orientation = true;
                break;
            case Sensor.TYPE_GYROSCOPE:// 陀螺仪
                float[] gyroscope_values = sensorEvent.values;
                motionSample.addProperty("roteAX", gyroscope_values[0]);
                motionSample.addProperty("roteAY", gyroscope_values[1]);
                motionSample.addProperty("roteAZ", gyroscope_values[2]);
                is_gyroscope = true;
                break;
            case Sensor.TYPE_ACCELEROMETER://加速度计
                float[] accelerometerValues = sensorEvent.values;
                motionSample.addProperty("accGX", accelerometerValues[0]);
                motionSample.addProperty("accGY", accelerometerValues[1]);
                motionSample.addProperty("accGZ", accelerometerValues[2]);
                is_accelerometer = true;
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION://线性加速度传感器
                float[] linear_values = sensorEvent.values;
                motionSample.addProperty("accX", linear_values[0]);
                motionSample.addProperty("accY", linear_values[1]);
                motionSample.addProperty("accZ", linear_values[2]);
                is_linear = true;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD://磁场传感器
                break;
        }
        // Once every motion kind has reported and no send is pending, one task is scheduled 20 ms
        // later. Events arriving in that time overwrite the stored values, so the sample sent
        // holds the newest readings.
        if (is_accelerometer && is_gyroscope && is_linear && is_orientation && taskToGameSensor == null) {
            taskToGameSensor = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's own thread, so the send is passed to the
                    // Handler to reach the runtime on the main thread.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            timerOfSensor.schedule(taskToGameSensor, 20);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Created in a field initializer while the activity is being constructed on the main thread,
     * so the no-argument constructor binds it to the main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://运动数据
                    // Clearing the task first allows the next complete set of readings to schedule
                    // a new send.
                    taskToGameSensor = null;
                    if (motionSample.has("roteX")) {
                        Logger.e(TAG, "陀螺仪主要参数" + motionSample.toString());
                        nativeAndroid.callExternalInterface("sampingDeviceMotionResult", motionSample.toString());
                        // The flags and all twelve sensor keys are cleared, so the next sample
                        // requires a fresh reading from each of the four sensors.
                        is_orientation = false;
                        is_linear = false;
                        is_gyroscope = false;
                        is_accelerometer = false;
                        motionSample.remove("roteX");
                        motionSample.remove("roteY");
                        motionSample.remove("roteZ");
                        motionSample.remove("roteAX");
                        motionSample.remove("roteAY");
                        motionSample.remove("roteAZ");
                        motionSample.remove("accGX");
                        motionSample.remove("accGY");
                        motionSample.remove("accGZ");
                        motionSample.remove("accX");
                        motionSample.remove("accY");
                        motionSample.remove("accZ");
                    }

                    break;
            }
        }
    };
}
