/*
 * Covers QR scanning in two parts. In MainActivity, reqScanningCode first asks PermissionsActivity
 * and opens MipcaActivityCapture only after an OK result, then sends the scanned text to the game
 * as scanningCodeResult. The scanner itself decodes camera preview frames and finishes with the
 * text once a frame holds a readable QR code.
 */
package com.gartedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.gartedex.proj.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ScanTest extends Harness {

    @Test
    public void scanAsksPermissionThenOpensScannerOnlyIfGrantedAndSendsTextToGame() throws Exception {
        launch(1);
        game("reqScanningCode", "");
        // The first request is refused by cancelling the activity it started, and no scanner may
        // follow.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        game("reqScanningCode", "");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        // An OK result from the permission screen must start the scanner at once.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's result extra is relayed to the game with code 0 and the text as content.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ROOM-7"));
        JSONObject result = json("scanningCodeResult");
        assertEquals("0", result.getString("code"));
        assertEquals("ROOM-7", result.getString("content"));
    }

    @Test
    public void scannerDecodesCameraFramesUntilAQrCodeIsFound() throws Exception {
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // The preview is taken as the first child of the content view. Its fake holder's callbacks
        // are run by hand so that the scanner opens the camera and starts the preview.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // camera is a private field, so it is read by reflection to reach its shadow.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame is width*height luminance bytes plus half as many chroma bytes; a
        // 640x480 preview would need 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-white frame holds no code, so the scanner must keep running.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        // The code is drawn as a square in the top-left of the luminance plane, using row stride
        // width, with dark modules as 0 and light ones as 255.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode("ROOM-7", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded frame must finish the scanner with RESULT_OK and the text in the result extra,
        // and must release the camera.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("ROOM-7", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertTrue(shadowOf(camera).isReleased());
    }
}
