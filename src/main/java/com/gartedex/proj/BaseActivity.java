/*
 * A demo screen whose buttons each start one separate action: WeChat login and text or image
 * sharing through the open SDK, storing a fixed string in preferences, QR scanning after a runtime
 * permission check, saving a text file and an embedded image to external storage, and sampling
 * four motion sensors. onClick dispatches on the tapped view's id to a private method for each
 * action. Missing permissions send the user to PermissionsActivity under a request code, and
 * onActivityResult starts scanning again only for code 4. Sensor callbacks fill the shared
 * motionSample and four flags, and a one-shot Timer task posts to handler, which logs the sample
 * and clears it. The static mWxApi is created by registToWX, so every WeChat path calls that
 * first.
 */
package com.gartedex.proj;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.tkce.R;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gartedex.AliPay.AlipayRequester;
import com.gartedex.MMAlert;
import com.gartedex.PermissionsActivity;
import com.gartedex.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener and sensor listener, so onClick and onSensorChanged receive every
 * button tap and every sensor reading for this screen.
 */
public class BaseActivity extends Activity implements View.OnClickListener,SensorEventListener {

    private  final   static  String   Tag="BaseActivity";


    private TextView tv_text,tv_ali_pay,tv_wechat_pay,tv_gyro;

    /**
     * The field initialiser captures the activity itself; sharePicOfWC loads its drawable through
     * it.
     */
    private Context context=this;
    private SensorManager   manager;
    /**
     * Request code for the scan flow's permission page; onActivityResult matches it and starts
     * scanning when the result is RESULT_OK.
     */
    private  final   static   int  REQUEST_PERMISSION=4;
    /**
     * Storage read and write plus camera are checked before scanning; if any one is missing, the
     * user is sent to the permission page instead.
     */
    static final String[]        PERMISSIONS         = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA" };
    private  TextView    tv_wechat_share;
    private  TextView    tv_wechat_sharepic;
    /**
     * Static and public, so it is shared by every instance; registToWX replaces it with a new API
     * object on each login or share, and the WeChat methods dereference it right after.
     */
    public static IWXAPI mWxApi;
    /**
     * Request code for the capture screen; its result comes back to onActivityResult under this
     * value.
     */
    private  static final int SCANNING_REQUEST_CODE = 1;
    private  TextView   tv_sao;
    /**
     * Recreated on each saveText or startScan call rather than once in onCreate.
     */
    private PermissionsChecker mPermissionsChecker;
    private TextView   tv_wechat_savepic;
    private  TextView   tv_file_up;
    private View  tv_savetext;
    private  TextView  v_file_up;
    /**
     * Latest axis readings keyed by name; getSensor replaces it, onSensorChanged writes into it,
     * and handler logs it and strips its keys.
     */
    private   JsonObject motionSample;
    /**
     * Non-null while a timer task is pending; onSensorChanged checks it so that a second task is
     * not scheduled before handler sets it back to null.
     */
    private TimerTask taskToGameSensor;
    /**
     * Each of these four flags turns true when its sensor reports, and handler sets all four back
     * to false together after logging a sample.
     */
    private boolean is_accelerometer;
    private boolean  is_orientation;
    private boolean is_linear;
    private boolean is_gyroscope;
    private TextView  tv_wechat;
    /**
     * One Timer for the activity's whole life; onDestroy cancels it, after which it cannot
     * schedule again.
     */
    Timer timerOfSensor=new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_base);
        tv_wechat= findViewById(R.id.tv_wechat);
        tv_text= findViewById(R.id.tv_text);
        tv_ali_pay= findViewById(R.id.tv_ali_pay);
        tv_wechat_pay= findViewById(R.id.tv_wechat_pay);
        tv_gyro= findViewById(R.id.tv_gyro);
        tv_savetext= findViewById(R.id.tv_savetext);
        tv_wechat_share= findViewById(R.id.tv_wechat_share);
        tv_wechat_sharepic= findViewById(R.id.tv_wechat_sharepic);
        tv_wechat_savepic= findViewById(R.id.tv_wechat_savepic);
        tv_sao= findViewById(R.id.tv_sao);
        tv_file_up= findViewById(R.id.tv_file_up);
        // Every view looked up above routes its taps to onClick in this class.
        tv_wechat.setOnClickListener(this);
        tv_text.setOnClickListener(this);
        tv_ali_pay.setOnClickListener(this);
        tv_wechat_pay.setOnClickListener(this);
        tv_gyro.setOnClickListener(this);
        tv_savetext.setOnClickListener(this);
        tv_wechat_share.setOnClickListener(this);
        tv_wechat_sharepic.setOnClickListener(this);
        tv_sao.setOnClickListener(this);
        tv_file_up.setOnClickListener(this);
        tv_wechat_savepic.setOnClickListener(this);
        _paySender=new AlipayRequester();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id with no matching case is ignored.
        switch (v.getId())
        {
            case  R.id.tv_wechat:
                Logger.e(Tag,"微信登录");
                // Registration must come first because it creates mWxApi, which loginOfWX
                // dereferences.
                registToWX();
                loginOfWX();
                break;
            case  R.id.tv_text:
                Logger.e(Tag,"存储信息");
                // Stores a fixed string under the key reqCachInfo, then reads the same key back at
                // once so the log shows what was saved.
                SpUtils.putString(this,"reqCachInfo","{\"head\": [  \n" +
                        "       {\"text\":\"广州\",\"id\":\"广州\",\"pid\":\"广东省\"},  \n" +
                        "       {\"text\":\"郑州\",\"id\":\"郑州\",\"pid\":\"河南省\"}],  \n" +
                        "}  ");
                Logger.e(Tag,"存储信息"+SpUtils.getString(this,"reqCachInfo"));
                break;

            case R.id.tv_sao:
                Logger.e(Tag,"扫二维码");
                startScan();
                break;
            case R.id.tv_ali_pay:
                Logger.e(Tag,"支付宝付款");
                payOfAli();
                break;

            case  R.id.tv_wechat_pay:
                Logger.e(Tag,"微信付款");
                break;
            case   R.id.tv_wechat_sharepic:
                Logger.e(Tag,"微信分享图片");
                sharePicOfWeChat();
                break;
            case  R.id.tv_wechat_share:
                Logger.e(Tag,"微信分享文本");
                shareTextOfWeChat();
                break;
            case  R.id.tv_wechat_savepic:
                Logger.e(Tag,"保存图片");
                savePic();
                break;
            case  R.id.tv_gyro:
                Logger.e(Tag,"螺旋仪主要参数");
                // Each tap registers the listener again and starts a fresh sample object.
                getSensor();
                break;
            case  R.id.tv_savetext:
                Logger.e(Tag,"保存文本");
                saveText();
                break;
            case R.id.tv_file_up:
                Logger.e(Tag,"文件上传");
                break;
        }
    }

    /**
     * Distinct from REQUEST_PERMISSION (4) and SCANNING_REQUEST_CODE (1) so results can be told
     * apart. onActivityResult has no case for 8, so returning from the permission page does not
     * save anything.
     */
    private final static  int      REQUEST_PERMISSION_TEXT   = 8;
    // 需要动态授权的权限 保存到本地
    static final String[]        PERMISSIONS_SAVE_TEXT        = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" };
    /**
     * Saves a fixed string to a file, but on API 23 and later it first checks storage permissions
     * and opens the permission page if either one is missing.
     */
    private void saveText() {
        String    data="热热热热";

        mPermissionsChecker = new PermissionsChecker(BaseActivity.this);
        // Below API 23, permissions are granted at install time, so the runtime check is skipped
        // and the save goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 处理（当系统（6.0以上））
            // 缺少权限时, 进入权限配置页面
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS_SAVE_TEXT)) {
                startPermissionsTextActivity();
            } else {
                startSaveText(data);
            }
        } else {
            startSaveText(data);
        }
    }

    /**
     * 把文本保存到外部存储根目录
     *
     * @param message_save_text
     */
    private void startSaveText(String message_save_text) {
        // Writes to aaaa.txt in the external storage root, replacing any earlier contents because
        // the stream is opened without append.
        try {
            File sdCardDir  = Environment.getExternalStorageDirectory();
            File batCardDir = new File(sdCardDir, "aaaa"+".txt");
            FileOutputStream batOut = new FileOutputStream(batCardDir);
            try {
                // getBytes with no argument encodes the text with the platform default charset.
                batOut.write((message_save_text).getBytes()); // message 代表保存的内容
            } finally {
                // Closing in finally releases the file even if write throws; that exception then
                // reaches the catch below and shows the failure toast.
                batOut.close();
            }
            // The success toast appears only after both the write and the close have completed
            // without an exception.
            ToastUtils.showToast(BaseActivity.this, " 保存文件成功");

        } catch (Exception e) {
            // Any failure, including a denied permission, is printed and shown in a toast.
            e.printStackTrace();
            ToastUtils.showToast(BaseActivity.this, " 保存文件失败");
        }

    }

    /**
     * 启动权限配置页面
     */
    private void startPermissionsTextActivity() {
        // The permission page reports back under code 8, which keeps its result apart from the
        // scan flow's code 4.
        PermissionsActivity.startActivityForResult(BaseActivity.this, REQUEST_PERMISSION_TEXT,
                PERMISSIONS_SAVE_TEXT);
    }

    private AlipayRequester _paySender = null;
    private void payOfAli() {

    }

    /**
     * Decodes the embedded Base64 image, writes it as wesave.png in the external storage root, and
     * logs a result object: code 0 with the path on success, or code -1 with empty fields on any
     * failure.
     */
    private void savePic() {
        try {
            try {
                byte[] bytes = Base64.decode("/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAAEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEB\nAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQH/2wBDAQEBAQEBAQEBAQEBAQEBAQEBAQEB\nAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQH/wAARCAAqACoDASIA\nAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQA\nAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3\nODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWm\np6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEA\nAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSEx\nBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElK\nU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3\nuLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwDIso7N\n7SFhbQoDGuFTIUfNL0BJOO/UnpycV1ei+CfEXiXP/CO+ENc13BwTo+janqQByVO42VrOBgjnPTI7\nmvcf2Gf2eL39qP4xeG/Ahna38P2Xk6n4qvEVy8GlRfa5BEoVl2tey2/2UOXURmUPhyuw/wBUHwct\n/gx8H/i237N/w6+Ed94fudE8KWWsP42j8OSR6ZqEbWs0hhvPEKWccN3qTiL94ZJjNLKxJG/Of87P\nDzwkxvG9F5pj84hkWT1cxWVYPEyoVMTicfmD55exwtFThHlgoyU6tWpGHtF7OPNKNS3+PvhD9H/M\nfEzDvO804ijwvw9XzhZFl2Mnh6+Mxma5tJVajw+Bw0atKnyU1FqpXr1qcPaxVKLlONRr+PPWfAXi\nnw4nmeIfBXiHQ4/+eur6Fq2nRnr0kvLSFTwM9enqQTXMeRaf88Y/z/8Ar1/aV8e9T+E3iL4ieAvg\nd8R/hNd+Nx8TLS6Ft4gPhiTVNH0AQ3MtsX1DVTZ3FvpcmVLxvLJGwQsRwc1/MB+3x+zdpn7MPxou\ntB8ManDqHg/xBA2seHxHcC5m063lu76D+zLuUSMTPD9kMvzBGEboPLAG46+IvhBi+CcNXzPLs7p5\n7lmDxlPL8xn7CeExeX4urSp1aMa1B1KsKlKpCdK1WjVlySlGM0m7m3jB9HjH+GeCxWdZPxNT4oyX\nLsxo5Tm9T6vVwGYZVj69GlXoQxOGdatSq0atKrRarYetNQlUpxqRXM5R+NPItP8AnhH+f19T/njr\niuPkksRJKP7NsTh2GSjZOJJBk/vOp6n3rW+3/wDTT/P51wkt6fNl+Y/6x+x/56S+59P58nBJ/I8L\nCTdS839naU19qy2fb7vXU/n/AANKbdXmnPaFvfn/ADSX867L5ekm/wBYP+CNnxs8KfDH9oqbQ/FF\n3b2MfxG0O18P6ffXDAQ217Zz3+oIryFsxm5ZI7eParFpHVSANzV/XitrYmc36W9qbl41Q3qww+e8\nQBCobgKZGjAJ2rvKgEgZySf84rwjrz6XqGgaiLqez+w6hYXTXVpJ5dzAkF6sjywMMkSokZZOGG7q\npBIP7wWf/Bcnxl4KsvCng7wh8O9O1vwx4Y8N6VoV5q/iiWe48Sa5fafaRW0+q/abTVLK2RL14vPE\ncloJVDAPhia/qrwa8U8j4V4fx2Q8S1VhsPg8e6+W16VKrXrVfrtWtOvTnRpwbUaFSM6nt217tR07\nOSif3d9HHx14W4E4RzLhXjTERwOEy7NJ4rJsTRoVsViK7zKvXq4qjPDUYTahhasKlb6y5JKFZ0uV\nyjFv9uviH4kj8Z+FPGXxe8S6fr+qfDXwM97BofhPwjFHH4q8R3Wm6g+maneNfpd6fe2ctrqKXdta\n2dnqqWs9oyXFyouECDD+L3gL9ne9+COkeNfGfwU8TeK9L1iPR7SLRPLe98X6ems6pBpifaZp9YSa\nBoHuhPO0WouVjDspYlw3K/8ABNj9qz4fftGfBBLSK80vT/Gen694jm1/wlcXMAuojq/iDU9TtzbW\ns8he6gMFxAzPAZ0R3RJJBISD+kzW9u8YieCF4hjEbRI0Y2ncuEIKjB5HHB5BJ5r+h8qw2A4pyZZt\nQxWBx9DOssptTr4HD42NPF1J1ZVJzjXcv3dFONBZfNRhTlTlzv2sqkpf19kWCyrjnh2Of4XH5bm2\nE4kySjKNXF5ZhMyhSx9WdapUqzjinK9LDxlDCrKakYU6Doy5268603/IL/wUc/Yd0z9mO58PfEr4\ndLfxfDTxwzNb6Tqbu2oeF71hBIunXTu87MjPd+TbvJdzSuIpS5B+9+OUl+BJLyP9Yw+83Z5h/XP/\nAOuv6a/+C5f7Q3gpPBnhX4A6TfWmoeKpdVt/EGuW9uwaTRLSzkgnsBMy/u1a/D3A8tXZ4zEwlVSw\nNfywSX5MkvT77en9+c+p/uj8zyTzX8W+KOR5DkvHecYDh/2NPCQp4OpXw9CyoYXHVIzeJw9JJtQh\nBqE1STtSlOVGKXs+V/5q+OnC/CnDXipxDlXCKw9LL6dDLquKweFt9UwGaVaVWWNwmHjFuNKEJqNV\n0Ivlw86tTDx5XBxI7OdltolYAEJggqwOdzdRnjp+g75zY+0n/Z/75b/4qvN7SWU2sJMshJjGSXYk\n/vJB1LE/r+Pep/Mk/wCej/8AfTf/ABVfBPDpuT5lu/sL+ap/e/ruz8teDTlJ86u5X+D+9V/v/wBX\neu9/fPh78V/iF8J/EEPij4ceLta8Ia5ANqaloWoXmn3TRllZonltZ4neJiiFkLbSVQkErk/Y91/w\nVL/bbu9Kh0lvjDqUMUPlYu7b7ZBqMnlOjr5t4moebJvKYkycurOpOCTX5eeZJ/z0f/vpv/iqPMk/\n56P/AN9N/wDFV6+X5xnuU0amHyzOsxwFCq26lHCYrEUKU31bhTrKN31dr+bPoMp4h4pyHDVcHknE\n2cZXha7vVw+Ax+Lw1CcusnSpYiMOZ9ZJcz6tn0z8Z/jh42+PXjQ+P/iDcWd74ml0jStIvb+1tBa/\nb00uGaKK8vFV3M9/cCUyXd3I7S3EpLyHdXz+5uPMkIjfBc4PltgjdPyOPcfmOTnJx1kkyP3j9R/E\n396T/arlXubnzJB9onxvOP30n964/wBv2H6cnHPNzYjF4nE4rFYiWIxGIn7WvXqpzq1akpzcp1Ju\nd5Sk1Jyk223J3bacnwSni8fjMZj8di6mLxmMqOvisTX5p1q9ac6jnVqzdTmnOo1ecm227ttybk//\n2Q==", Base64.DEFAULT);
                // decodeByteArray returns null for bytes it cannot decode; compress on that null
                // then throws, and the catch below handles it.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "wesave.png");
                // Opening the stream throws if the file cannot be created, and that is also
                // reported through the code -1 branch.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    // PNG is lossless, so Android ignores the quality value of 100 for this
                    // format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                // The code value is stored as the string "0", not as a number, and the object is
                // only logged, not returned.
                JsonObject data  = new JsonObject();
                data.addProperty("path",file.getAbsolutePath());
                data.addProperty("name",file.getName());
                data.addProperty("type","png");
                data.addProperty("code","0");
                data.addProperty("msg","保存图片成功");
                Logger.e(Tag,"保存图片_C_H_SaveImageResult--"+data.toString());
            } catch (Exception e) {
                // The failure object has the same five keys as the success object, with empty
                // path, name and type, so readers of the log can parse both shapes alike.
                JsonObject data  = new JsonObject();
                data.addProperty("path","");
                data.addProperty("name","");
                data.addProperty("type","");
                data.addProperty("code","-1");
                data.addProperty("msg","保存图片失败");
                Logger.e(Tag,"保存图片_C_H_SaveImageResult--"+data.toString());
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a fresh API object, then opens the text-share dialog, which uses it when the share
     * button is pressed.
     */
    private void shareTextOfWeChat() {
        registToWX();
        shareTextOfWC();
    }


    private void shareTextOfWC() {
        // Declared final so the dialog's listener can read its text; it is built in code and
        // handed to MMAlert.showAlert.
        final EditText editor = new EditText(this);
        editor.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        editor.setHint("请输入要分享文本信息");
        MMAlert.showAlert(this, "微信分享文本", editor, getString(R.string.app_share), getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editor.getText().toString();
                // Editable.toString never returns null, so in practice an empty field ends the
                // share without sending anything.
                if (text == null || text.length() == 0) {
                    return;
                }
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = text;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is "text" followed by the current millisecond count, so
                // separate shares get different ids.
                req.transaction = buildTransaction("text");
                req.message = msg;
                // Uses whatever scene the field holds: 0 at first, or the value sharePicOfWC last
                // stored there.
                req.scene = mTargetScene;
                mWxApi.sendReq(req);

            }
        }, null);
    }

    private void sharePicOfWeChat() {
        registToWX();
        sharePicOfWC();

    }

    /**
     * Loads drawable wechat2, encodes it as JPEG and then Base64, decodes it back into a new
     * bitmap, and sends that bitmap with a 100 by 100 thumbnail to the chat scene.
     */
    private void sharePicOfWC() {
        String imagePath = null;
        Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.wechat2);
        if (bitmap1 != null) {
            String value = null;
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // ByteArrayOutputStream's flush and close do nothing, so repeating them in finally
                // has no effect on the bytes already collected.
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] byteArray = baos.toByteArray();

                value = Base64.encodeToString(byteArray, Base64.DEFAULT);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            imagePath = value;
        }
        // Turns the Base64 text back into bytes, which gives the JPEG re-encoding of the drawable
        // rather than its original pixels.
        byte[] bitmapArray = Base64.decode(imagePath, Base64.DEFAULT);
        // byte-->bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // Recycled only after the thumbnail exists, because createScaledBitmap must read its
        // pixels first.
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        // Writes the shared field, so later text shares also go to the chat scene.
        mTargetScene = SendMessageToWX.Req.WXSceneSession;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = mTargetScene;
        mWxApi.sendReq(req);


    }



    /**
     * Width and height in pixels of the thumbnail attached to image shares.
     */
    private static final int THUMB_SIZE = 100;

    /**
     * Shared by both share paths; only sharePicOfWC assigns it.
     */
    private int mTargetScene = 0;


    /**
     * With a null type it returns only the millisecond count; otherwise the type is put in front,
     * so "img" with 1234 gives "img1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Same permission gate as saveText, but it checks the camera permission too.
     */
    private void startScan() {
        mPermissionsChecker = new PermissionsChecker(BaseActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 处理（当系统（6.0以上））
            // 缺少权限时, 进入权限配置页面
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            } else {
                startScanning();
            }
        } else {
            startScanning();
        }

    }

    // 启动扫码页面
    private void startScanning() {
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, MipcaActivityCapture.class);
        // CLEAR_TOP means that if the capture screen is already in the task, the activities above
        // it are finished instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNING_REQUEST_CODE);
    }

    // <!-- 启动硬件权限配置页面 -->
    private void startPermissionsActivity() {
        // The permission page returns under REQUEST_PERMISSION, which onActivityResult uses to
        // start scanning after a grant.
        PermissionsActivity.startActivityForResult(BaseActivity.this, REQUEST_PERMISSION, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first, then only the two request codes handled below act; code
        // 8 and any other code fall through.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case   REQUEST_PERMISSION:
                // Scanning starts only when the permission page reports every permission granted.
                if (resultCode == RESULT_OK) {
                    startScanning();
                }
                break;
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // data is the Intent the capture screen returned, and the scanned text is read
                    // from its extras under the key result.
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    Logger.e(Tag,"扫二维码结果"+bundle.getString("result"));

                }
                break;

        }
    }



    /**
     * Each call starts a fresh motionSample and registers this listener for four sensors at the
     * fastest rate. Readings from all of them arrive in onSensorChanged.
     */
    private void getSensor() {
            // A new object drops any partial readings left from an earlier tap.
            motionSample=new JsonObject();
        // 获取传感器管理器
         manager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // 获取方向传感器
        Sensor sensor_orientation = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The four sensors all report to this same listener, and onSensorChanged tells them apart
        // by type.
        manager.registerListener(this, sensor_orientation, SensorManager.SENSOR_DELAY_FASTEST);

        // 获取角速度传感器：陀螺仪
        Sensor sensor_gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        manager.registerListener(this, sensor_gyroscope, SensorManager.SENSOR_DELAY_FASTEST);

        // 获取加速度传感器
        Sensor sensor_accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        manager.registerListener(this, sensor_accelerometer, SensorManager.SENSOR_DELAY_FASTEST);

        // 获取去除重力的线性加速度传感器
        Sensor sensor_linear_accelerometer = manager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        manager.registerListener(this, sensor_linear_accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
       // Each sensor type writes its three axis values into the shared motionSample and sets its
       // own flag.
       int sensorType=  sensorEvent.sensor.getType();
        switch (sensorType)
        {
            case Sensor.TYPE_ACCELEROMETER:
            {

                float[] accelerometerValues = sensorEvent.values;
                // The accG keys hold raw acceleration including gravity, while the accX to accZ
                // keys below hold linear acceleration with gravity removed.
                motionSample.addProperty("accGX",accelerometerValues[0]);
                motionSample.addProperty("accGY",accelerometerValues[1]);
                motionSample.addProperty("accGZ",accelerometerValues[2]);
                is_accelerometer=true;
                break;
            }
            case Sensor.TYPE_ORIENTATION:
            {

                float[] orientationValues = sensorEvent.values;
                // Orientation values come as azimuth, pitch and roll; pitch and roll are negated
                // into roteX and roteY, and azimuth goes unchanged to roteZ. For example, 90, 10
                // and -5 give roteX -10, roteY 5 and roteZ 90.
                motionSample.addProperty("roteX",-orientationValues[1]);
                motionSample.addProperty("roteY",-orientationValues[2]);
                motionSample.addProperty("roteZ",orientationValues[0]);
                is_orientation=true;
                break;
            }
            case  Sensor.TYPE_GYROSCOPE:{

                float[] gyroscopeValues = sensorEvent.values;
                // Gyroscope values are angular speeds around the three axes, in radians per
                // second.
                motionSample.addProperty("roteAX",gyroscopeValues[0]);
                motionSample.addProperty("roteAY",gyroscopeValues[1]);
                motionSample.addProperty("roteAZ",gyroscopeValues[2]);
                is_gyroscope=true;
                break;}
            case Sensor.TYPE_LINEAR_ACCELERATION:
            {

                float[] linear_values = sensorEvent.values;
                motionSample.addProperty("accX",linear_values[0]);
                motionSample.addProperty("accY",linear_values[1]);
                motionSample.addProperty("accZ",linear_values[2]);
                is_linear=true;
                break;
            }
        }
        // A task is scheduled only after all four sensors have reported since the last reset, and
        // only when none is pending. It runs once, 20 ms later.
        if (is_accelerometer&& is_gyroscope&&is_linear&&is_orientation&&taskToGameSensor==null)
        {
             // The task runs on the Timer's background thread, so it only posts message 1 and
             // leaves all work on the shared state to handler.
             taskToGameSensor = new TimerTask() {
                @Override
                public void run() {
                    Message            message      = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // The 20 ms delay lets more readings overwrite the sample before handler logs it.
            timerOfSensor.schedule(taskToGameSensor, 20);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Stops every sensor this listener registered and discards any pending timer task; manager
     * stays null if the sensor button was never tapped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.unregisterListener(this);
        }
        timerOfSensor.cancel();
    }


        /**
         * Created during field initialisation on the main thread, so handleMessage runs there too,
         * the same thread that delivers sensor callbacks registered without a handler.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 处理UI消息
                switch (msg.what) {
                    case 1:
                        // Clearing the guard first lets onSensorChanged schedule the next task
                        // once all four flags are true again.
                        taskToGameSensor=null;
                        // roteX is written only by the orientation sensor, and its presence marks
                        // a sample that has not been logged yet.
                        if (motionSample.has("roteX"))
                        {
                            // 表示值获取到了
                            Logger.e(Tag,"陀螺仪主要参数"+motionSample.toString());
                            // Resetting the flags means a new task needs a fresh reading from all
                            // four sensors.
                            is_orientation=false;
                            is_linear=false;
                            is_gyroscope=false;
                            is_accelerometer=false;
                            // Removes all twelve keys so the next sample starts empty while the
                            // same object is reused.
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


    /**
     * Relies on mWxApi having just been created by registToWX; without the WeChat app installed it
     * shows a toast and sends nothing.
     */
    private  void   loginOfWX()
    {
        if (!mWxApi.isWXAppInstalled()) {
            ToastUtils.showToast(this,"您还未安装微信客户端");
        } else
        {
            // Asks for user-info authorisation, with a fixed state string sent along with the
            // request.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            mWxApi.sendReq(req);
        }
    }

    private   void registToWX()
    {
        // The last argument turns off the SDK's signature check; the new object replaces any
        // earlier one in the static field.
        mWxApi = WXAPIFactory.createWXAPI(this, Constant.WEI_APPID, false);

        // 将应用的appId注册到微信
        mWxApi.registerApp(Constant.WEI_APPID);
    }


}
