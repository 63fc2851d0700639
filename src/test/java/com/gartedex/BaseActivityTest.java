/*
 * Presses BaseActivity's buttons under Robolectric and checks what each one causes: requests
 * handed to the WeChat app, preference writes, log lines, files on external storage and started
 * activities. click builds the screen on first use and idles the main looper after each press, so
 * work posted there has run before the assertions. Results produced later are polled for through
 * Harness's logged and weChatGot.
 */
package com.gartedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.widget.EditText;

import com.gartedex.proj.BaseActivity;
import com.gartedex.proj.MipcaActivityCapture;
import com.gartedex.proj.SpUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import co.tkce.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

public class BaseActivityTest extends Harness {

    /**
     * Built by click unless a test sets it first, as the sensor test does to register sensors
     * beforehand.
     */
    private BaseActivity base;

    private void click(int id) {
        if (base == null) {
            base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        }
        base.findViewById(id).performClick();
        idle();
    }

    @Test
    public void weChatLoginButtonAsksWeChatToAuthorize() throws Exception {
        installWeChat();
        click(R.id.tv_wechat);
        // The request is read back by rebuilding SendAuth.Req from the extras WeChat received.
        assertEquals("diandi_wx_login", new SendAuth.Req(weChatGot()).state);
    }

    @Test
    public void storeInfoButtonStoresAndLogsTheJson() throws Exception {
        click(R.id.tv_text);
        String stored = SpUtils.getString(app, "reqCachInfo");
        assertTrue(stored.contains("广州"));
        // The prefix ends with the JSON's opening brace, so the logged rest equals the stored
        // string without its first character.
        assertEquals(stored.substring(1), logged("BaseActivity", "存储信息{"));
    }

    @Test
    public void scanButtonOpensScannerOnlyWithPermission() {
        click(R.id.tv_sao);
        // The first press opens PermissionsActivity; answering it with RESULT_CANCELED must start
        // nothing further.
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(base).getNextStartedActivityForResult());
        // With the permissions granted, the second press goes straight to the scanner.
        grant();
        click(R.id.tv_sao);
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(base).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void sharePictureButtonSendsTheDrawableToWeChat() throws Exception {
        installWeChat();
        click(R.id.tv_wechat_sharepic);
        SendMessageToWX.Req req = new SendMessageToWX.Req(weChatGot());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void shareTextButtonSendsTypedText() throws Exception {
        installWeChat();
        click(R.id.tv_wechat_share);
        // The dialog's view is the EditText; typing into it and pressing OK sends the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("hello", ((WXTextObject) new SendMessageToWX.Req(weChatGot()).message.mediaObject).text);
    }

    @Test
    public void savePictureButtonWritesWesavePng() throws Exception {
        click(R.id.tv_wechat_savepic);
        File saved = new File(Environment.getExternalStorageDirectory(), "wesave.png");
        // The logged rest is JSON whose code "0" reports the save, and the file must not be empty.
        assertEquals("0", new JSONObject(logged("BaseActivity", "保存图片_C_H_SaveImageResult--")).getString("code"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void sensorsButtonLogsEachFullSetOnceUntilDestroyed() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        int[] types = {Sensor.TYPE_ORIENTATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION};
        // Each of the four sensor types must exist before setup so the screen finds it.
        for (int type : types) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        base = screen.get();
        click(R.id.tv_gyro);
        for (int type : types) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), new float[]{1, 2, 3}).build());
        }
        // One event from each of the four sensors yields one logged JSON of 12 entries.
        assertEquals(12, new JSONObject(logged("BaseActivity", "陀螺仪主要参数")).length());
        // A further event after the full set, given 100 ms and an idle, must not log a second
        // line.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(types[0]), new float[]{1, 2, 3}).build());
        Thread.sleep(100);
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("BaseActivity").stream().filter(item -> item.msg.startsWith("陀螺仪主要参数")).count());
        // Destroying the screen must unregister it from SensorManager.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(base));
    }

    @Test
    public void saveTextButtonWritesAaaaTxt() throws Exception {
        grant();
        click(R.id.tv_savetext);
        assertEquals("热热热热", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "aaaa.txt").toPath()), "UTF-8"));
    }

    @Test
    public void payAndUploadButtonsOnlyLog() throws Exception {
        click(R.id.tv_ali_pay);
        click(R.id.tv_wechat_pay);
        click(R.id.tv_file_up);
        logged("BaseActivity", "支付宝付款");
        logged("BaseActivity", "微信付款");
        logged("BaseActivity", "文件上传");
        // None of the three buttons starts an activity; they are checked only through their log
        // lines.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
