/*
 * Drives MainActivity through the game's bridge: each test launches it, plays a call from the
 * game's side by interface name and message, and then checks two things. The first is what the
 * activity did on the device: window flags, orientation, vibrator, clipboard, toasts, started
 * intents, sensor listeners and SpUtils storage. The second is what it sent back to the game.
 * egret is the EgretNativeAndroid runtime, whose getSentToGame list keeps every message sent to
 * the game, so answers are read from that list. Order matters within a test, since later steps
 * read state that earlier calls left in the activity, the runtime or SpUtils.
 */
package com.gartedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.gartedex.proj.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimerTask;

public class MainActivityTest extends Harness {

    @Test
    public void startShowsLoadingUntilGameIsReady() {
        // With launch(2) the activity must come up fullscreen, in landscape and pointed at the
        // cattle game, while launch(1) in the other tests gives portrait.
        launch(2);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("http://www.game-host.example/heimao/games/cattle/index.php", egret.getGameUrl());
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // The latest dialog right after launch is the loading dialog. It is kept so that the same
        // instance can be checked once the game reports reqInitComplete.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        game("reqInitComplete", "");
        assertFalse(loading.isShowing());
    }

    @Test
    public void backKeyGoesToGameLifecycleToRuntimeAndCloseFinishes() throws Exception {
        launch(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The back key is not acted on natively. It is forwarded to the game as backClick with an
        // empty message, and the activity keeps running until the game sends reqCloseGame.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", answer("backClick"));
        // Pausing and resuming the activity must reach the runtime, so that the game stops and
        // restarts with the activity lifecycle.
        controller.pause();
        assertTrue(egret.isPaused());
        controller.resume();
        assertFalse(egret.isPaused());
        game("reqCloseGame", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shakeVibrates() {
        launch(1);
        game("reqShakeMobile", "");
        // Four steps of 100 ms each, read back from the shadow vibrator.
        assertArrayEquals(new long[]{100, 100, 100, 100}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void copyStringGoesToClipboardWithToast() {
        launch(1);
        game("reqCopyString", "ABC123");
        assertEquals("ABC123", activity.getSystemService(ClipboardManager.class).getText().toString());
        // The toast repeats the copied text followed by a fixed suffix.
        assertEquals("ABC123，已经复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendToNativeEchoesToJs() throws Exception {
        launch(1);
        game("sendToNative", "hi");
        assertEquals("Native get message: hi", answer("sendToJS"));
    }

    @Test
    public void changeControllRestartsWithNewExtras() {
        launch(1);
        // A change of control must finish this activity and start a new MainActivity. The new one
        // carries the JSON's fields as extras, plus isFlag set to true; ip is passed but not
        // checked here.
        game("reqChangeControll", "{\"roomcode\":\"r2\",\"type\":5,\"direct\":2,\"ip\":\"127.0.0.1\",\"port\":8001}");
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r2", next.getStringExtra("roomcode"));
        assertEquals(5, next.getIntExtra("type", 0));
        assertEquals(2, next.getIntExtra("direct", 0));
        assertEquals(8001, next.getIntExtra("port", 0));
        assertTrue(next.getBooleanExtra("isFlag", false));
    }

    @Test
    public void deviceMotionGoesToGameAsOneJsonUntilStoppedAndDestroyReleasesIt() throws Exception {
        launch(1);
        // A stop before any start must do no harm. The four sensors are added to the shadow
        // manager only after it, so the start below finds every type.
        game("reqStopSampingDeviceMotion", "");
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        int[] types = {Sensor.TYPE_ORIENTATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION};
        for (int type : types) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        game("reqStartSampingDeviceMotion", "");
        // Sensor i gets the values {i, 10+i, 20+i}: orientation 0,10,20; gyroscope 1,11,21;
        // accelerometer 2,12,22; linear acceleration 3,13,23.
        for (int i = 0; i < types.length; i++) {
            Sensor sensor = sensors.getDefaultSensor(types[i]);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{i, 10 + i, 20 + i}).build());
        }
        String sample = logged("MainActivity", "陀螺仪主要参数");
        JSONObject motion = new JSONObject(sample);
        // Twelve keys means three per sensor. The expected values show the mapping: roteX -10 and
        // roteY -20 are orientation's second and third values negated, roteAX 1 is the gyroscope's
        // first, accGZ 22 is the accelerometer's third, and accX 3 is linear acceleration's first.
        assertEquals(12, motion.length());
        assertEquals(-10, motion.getDouble("roteX"), 0);
        assertEquals(-20, motion.getDouble("roteY"), 0);
        assertEquals(1, motion.getDouble("roteAX"), 0);
        assertEquals(22, motion.getDouble("accGZ"), 0);
        assertEquals(3, motion.getDouble("accX"), 0);
        // The logged sample and the message sent to the game must be the same string.
        assertEquals(sample, answer("sampingDeviceMotionResult"));
        // A further event, followed by 100 ms of real time and idling, must not produce a second
        // sampingDeviceMotionResult in this window.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(types[0]), new float[]{1, 2, 3}).build());
        Thread.sleep(100);
        idle();
        assertEquals(1, egret.getSentToGame().stream().filter(sent -> sent.startsWith("sampingDeviceMotionResult ")).count());
        game("reqStopSampingDeviceMotion", "");
        assertFalse(shadowOf(sensors).hasListener(activity));
        // Sampling is started again so that destroy, not a stop call, has to unregister the
        // listener, dismiss the loading dialog and cancel timerOfSensor.
        game("reqStartSampingDeviceMotion", "");
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(shadowOf(sensors).hasListener(activity));
        assertFalse(loading.isShowing());
        try {
            // A cancelled java.util.Timer rejects new tasks with IllegalStateException, so a
            // schedule that succeeds means the timer is still live.
            activity.timerOfSensor.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1);
            fail("the sensor timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void cachInfoStoresJsonAndEachKey() throws Exception {
        launch(1);
        String info = "{\"uid\":\"42\",\"token\":\"t\"}";
        // The JSON must be echoed to the game as cachInfoResult, stored whole under the key
        // reqCachInfo, and each of its top-level fields stored under its own name.
        game("reqCachInfo", info);
        assertEquals(info, answer("cachInfoResult"));
        assertEquals(info, SpUtils.getString(app, "reqCachInfo"));
        assertEquals("42", SpUtils.getString(app, "uid"));
        assertEquals("t", SpUtils.getString(app, "token"));
    }

    @Test
    public void changeUrlStoresEachParam() {
        launch(1);
        // params is a JSON string nested inside the outer JSON. Each of its fields must land in
        // SpUtils under its own key; viewurl is not checked.
        game("reqChangeUrl", "{\"viewurl\":\"http://127.0.0.1/v\",\"params\":\"{\\\"room\\\":\\\"7\\\",\\\"seat\\\":\\\"2\\\"}\"}");
        assertEquals("7", SpUtils.getString(app, "room"));
        assertEquals("2", SpUtils.getString(app, "seat"));
    }

    @Test
    public void showImageSendsHelloPngIn200000CharChunksAndNothingWithoutIt() throws Exception {
        launch(1);
        // While egret/hello.png is absent from external storage, nothing at all may be sent to the
        // game.
        game("reqShowImage", "");
        assertTrue(egret.getSentToGame().isEmpty());
        File egretDir = new File(Environment.getExternalStorageDirectory(), "egret");
        egretDir.mkdirs();
        // 160000 bytes encode to 213336 Base64 characters (53334 groups of 4). With
        // 200000-character chunks that makes two sendImage messages, which is the count announced
        // in c_h_showImage.
        byte[] png = new byte[160000];
        png[7] = 9;
        try (FileOutputStream out = new FileOutputStream(new File(egretDir, "hello.png"))) {
            out.write(png);
        }
        game("reqShowImage", "");
        assertEquals("2", json("c_h_showImage").getString("count"));
        StringBuilder chunks = new StringBuilder();
        for (String sent : egret.getSentToGame()) {
            if (sent.startsWith("sendImage ")) {
                chunks.append(sent.substring("sendImage ".length()));
            }
        }
        // The chunks, joined in the order they were sent, must equal the whole file in unwrapped
        // Base64, so none may be lost, repeated or reordered.
        assertEquals(Base64.encodeToString(png, Base64.NO_WRAP), chunks.toString());
    }
}
