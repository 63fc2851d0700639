/*
 * Plays the game's side of the file messages through Harness: reqSaveImage announces a chunked
 * image that reqSendImage pieces complete, reqSaveText writes text, and reqUploadFile posts a file
 * to a server. Each test checks the JSON answer the game gets back and what is left under external
 * storage's "egret" directory; names that climb out of it with "../" must be refused with code
 * "-1". One test follows a missing grant through PermissionsActivity, with request code 8, and
 * back to the saved request running once the result is OK.
 */
package com.gartedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class FilesTest extends Harness {

    /**
     * The only directory the saves may write into.
     */
    private final File egretDir = new File(Environment.getExternalStorageDirectory(), "egret");

    @Test
    public void saveImageJoinsChunksIntoPngUnderEgret() throws Exception {
        grant();
        launch(1);
        String png = pngBase64();
        // count "2" announces two chunks; the Base64 PNG is split after 20 characters, and the
        // answer may only come once both pieces are in.
        game("reqSaveImage", "{\"count\":\"2\",\"name\":\"shot.png\",\"type\":\"png\"}");
        game("reqSendImage", png.substring(0, 20));
        game("reqSendImage", png.substring(20));
        JSONObject result = json("saveImageResult");
        assertEquals("0", result.getString("code"));
        assertEquals(egretDir.getAbsolutePath(), result.getString("path"));
        // Width 8 is that of pngBase64's 8×6 bitmap, so the joined chunks decode.
        assertEquals(8, BitmapFactory.decodeFile(new File(egretDir, "shot.png").getPath()).getWidth());
    }

    @Test
    public void saveImageOutsideEgretFailsAndTheNextSaveStartsClean() throws Exception {
        grant();
        launch(1);
        game("reqSaveImage", "{\"count\":\"1\",\"name\":\"../out.png\",\"type\":\"png\"}");
        game("reqSendImage", pngBase64());
        // The refused save must leave nothing beside the egret directory either.
        assertEquals("-1", json("saveImageResult").getString("code"));
        assertFalse(new File(egretDir.getParentFile(), "out.png").exists());
        // json returns the first matching message, so earlier answers are cleared before the next
        // check.
        egret.getSentToGame().clear();
        // After the failure the new save must not be mixed with leftover chunks; "next" must be
        // echoed back, and the PNG bytes under a .jpg name still decode to height 6.
        game("reqSaveImage", "{\"count\":\"1\",\"name\":\"a.jpg\",\"type\":\"jpg\",\"next\":\"2\"}");
        game("reqSendImage", pngBase64());
        JSONObject result = json("saveImageResult");
        assertEquals("0", result.getString("code"));
        assertEquals("2", result.getString("next"));
        assertEquals(6, BitmapFactory.decodeFile(new File(egretDir, "a.jpg").getPath()).getHeight());
    }

    @Test
    public void saveTextWritesUnderEgretOnly() throws Exception {
        grant();
        launch(1);
        game("reqSaveText", "{\"data\":\"hello\",\"type\":\"txt\",\"name\":\"note.txt\"}");
        assertEquals("0", json("saveTextResult").getString("code"));
        assertEquals("hello", new String(Files.readAllBytes(new File(egretDir, "note.txt").toPath())));
        egret.getSentToGame().clear();
        // Two levels of "../" are refused the same way.
        game("reqSaveText", "{\"data\":\"x\",\"type\":\"txt\",\"name\":\"../../note.txt\"}");
        assertEquals("-1", json("saveTextResult").getString("code"));
    }

    @Test
    public void missingPermissionOpensPermissionPageThenTheSavedRequestGoesOn() throws Exception {
        // Launched without grant(), so the save has to ask first.
        launch(1);
        game("reqSaveText", "{\"data\":\"later\",\"type\":\"txt\",\"name\":\"late.txt\"}");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(8, asked.requestCode);

        ActivityController<PermissionsActivity> refused = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup();
        String[] permissions = shadowOf(refused.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, permissions.length);
        // One denial among two requested permissions finishes with RESULT_CANCELED.
        refused.get().onRequestPermissionsResult(0, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(refused.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused.get()).getResultCode());

        // A fresh screen on the same intent, with both granted, finishes with RESULT_OK.
        ActivityController<PermissionsActivity> granted = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup();
        granted.get().onRequestPermissionsResult(0, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(granted.get()).getResultCode());

        // Feeding OK back to MainActivity runs the saved reqSaveText, whose answer names late.txt.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("late.txt", json("saveTextResult").getString("name"));
    }

    @Test
    public void uploadFilePostsMultipartAndAnswersBothOutcomes() throws Exception {
        grant();
        egretDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(egretDir, "up.txt"))) {
            out.write("payload".getBytes());
        }
        String url = serve("stored") + "/upload";
        // The server answers "stored" first and then 500, so the same upload succeeds once and
        // fails once.
        server.enqueue(new MockResponse().setResponseCode(500));
        launch(1);
        String message = "{\"serverPath\":\"" + url + "\",\"path\":\"" + egretDir + "\",\"filename\":\"up.txt\",\"mineType\":\"text/plain\","
                + "\"posParam\":\"{\\\"fileType\\\":\\\"txt\\\",\\\"fileName\\\":\\\"remote.txt\\\",\\\"file\\\":\\\"f\\\"}\"}";
        // The escaping name is refused before any request; the count of 2 at the end shows it
        // never reached the server.
        game("reqUploadFile", message.replace("up.txt", "../up.txt"));
        game("reqUploadFile", message);
        assertEquals("0", json("UploadFileResult").getString("code"));
        RecordedRequest posted = server.takeRequest();
        assertEquals("POST /upload HTTP/1.1", posted.getRequestLine());
        String body = posted.getBody().readUtf8();
        // posParam's other fields are sent as form parts, e.g. fileType with "txt".
        assertTrue(body, body.contains("name=\"fileType\"") && body.contains("txt"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"remote.txt\"") && body.contains("payload"));
        egret.getSentToGame().clear();
        // The 500 answer turns into code "-1".
        game("reqUploadFile", message);
        assertEquals("-1", json("UploadFileResult").getString("code"));
        assertEquals(2, server.getRequestCount());
    }
}
