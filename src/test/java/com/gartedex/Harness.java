/*
 * Base for the Robolectric tests. launch starts MainActivity with the extras it is given and picks
 * up the EgretNativeAndroid instance it created; game delivers a named message into the app as the
 * game would and idles; answer, json and logged poll for what came back. Work finishing off the
 * main thread is why await alternates looper idles with 10 ms sleeps for up to 500 rounds.
 * installWeChat and reply play the WeChat app's two sides of a request, serve sets up a
 * MockWebServer, and destroy tears the activity and server down after every test.
 */
package com.gartedex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.gartedex.proj.Constant;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.Supplier;

/** Launches MainActivity as the launcher does and plays the game's side through the Egret stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /**
     * Storage and camera permissions, all granted together by grant().
     */
    protected static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected EgretNativeAndroid egret;
    protected MockWebServer server;

    protected MainActivity launch(int direct) {
        return launch(new Intent(app, MainActivity.class).putExtra("direct", direct).putExtra("type", 3)
                .putExtra("roomcode", "r1").putExtra("ip", "127.0.0.1").putExtra("port", 9000));
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // latest() gives the instance MainActivity created during setup, so it is read right after
        // building the screen.
        egret = EgretNativeAndroid.latest();
        return activity = controller.get();
    }

    protected void grant() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    protected void game(String name, String message) {
        // Idling afterwards runs whatever the message posted to the main looper.
        egret.callFromGame(name, message);
        idle();
    }

    protected static void idle() {
        // Runs only what is queued on the main looper now; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What found gives once it is not null, idling the main looper for up to five seconds. */
    protected static <T> T await(Supplier<T> found, String what) throws InterruptedException {
        // 500 rounds of a 10 ms sleep come to about five seconds, plus the idles themselves.
        for (int i = 0; i < 500; i++) {
            idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        // The message names what was awaited, and answer adds everything sent so far.
        throw new AssertionError("no " + what);
    }

    /** The first message sent to the game under the name, waited for. */
    protected String answer(String name) throws InterruptedException {
        // Sent messages look like "name payload"; matching name plus a space keeps "saveImage"
        // from matching "saveImageResult", and the payload is what follows the space.
        return await(() -> egret.getSentToGame().stream().filter(sent -> sent.startsWith(name + " "))
                .map(sent -> sent.substring(name.length() + 1)).findFirst().orElse(null), name + " in " + egret.getSentToGame());
    }

    protected JSONObject json(String name) throws Exception {
        return new JSONObject(answer(name));
    }

    /** The first message logged under the tag that starts with the prefix, less the prefix, waited for. */
    protected static String logged(String tag, String prefix) throws InterruptedException {
        // Only the first matching line counts, so a later duplicate does not change the result.
        return await(() -> ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(prefix))
                .map(item -> item.msg.substring(prefix.length())).findFirst().orElse(null), "log " + prefix);
    }

    protected void installWeChat() {
        // A package named com.tencent.mm with an OPEN_SDK_PAY_ENTRY_CLASSNAME meta-data entry
        // makes the WeChat SDK find the app installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** Starts the app's WeChat entry with a reply as WeChat sends it. */
    protected void reply(Class<? extends Activity> entry, BaseResp resp, int command) {
        Bundle extras = new Bundle();
        // The reply's fields go into the extras first; the rest are the sender details the SDK
        // reads from a WeChat intent.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + Constant.WEI_APPID;
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", sdk);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        // Filled from the same content, SDK version and package as the entries above it.
        extras.putByteArray("_mmessage_checksum", a.a(content, sdk, "com.tencent.mm"));
        extras.putInt("_wxapi_command_type", command);
        // setup runs onCreate, which hands the intent to the SDK and finishes the entry screen.
        Robolectric.buildActivity(entry, new Intent(app, entry).putExtras(extras)).setup();
        idle();
    }

    /** A local server answering the bodies in turn; its base URL, without the last slash. */
    protected String serve(String... bodies) throws IOException {
        // Answers are served in the order given, one per request.
        server = new MockWebServer();
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        server.start();
        return server.url("/").toString().replaceAll("/$", "");
    }

    /** The extras of the next request WeChat received, waited for up to five seconds. */
    protected Bundle weChatGot() throws InterruptedException {
        // Each started activity is taken once; null until something was started.
        Intent sent = await(() -> shadowOf(app).getNextStartedActivity(), "request to WeChat");
        // The intent must have gone to WeChat's package and not to one of the app's own screens.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    protected static String pngBase64() {
        // A red 8×6 bitmap, so a decoded save can be checked by its width 8 or height 6.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 on one line, so it can be split at any character into chunks.
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @After
    public void destroy() throws IOException {
        // controller is null when a test never launched MainActivity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.shutdown();
        }
    }
}
