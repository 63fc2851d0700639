package com.gartedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartedex.proj.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as its users would, here under Robolectric, and prints the app's log, where each
 * answer sent back to the game shows as "I/EgretNative: to game: name message". Run from the
 * project root:
 *
 *   mvn -q test -Dtest=Start -Dcalls=FILE [-Dscreen=base] [-Dwechat=installed]
 *       [-Ddirect=1|2 -Dtype=N -Droomcode=S -Dip=S -Dport=N -DisFlag=true]
 *
 * MainActivity is launched with the launch extras, and the game's side plays FILE, one
 * "interfaceName message" a line. With -Dscreen=base, BaseActivity is shown and the buttons FILE
 * names (a view id such as tv_gyro a line) are clicked. Permissions are granted as by a user who
 * allowed them; -Dwechat=installed puts a WeChat on the device to receive WeChat's requests.
 */
public class Start extends Harness {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        grant();
        if ("installed".equals(System.getProperty("wechat"))) {
            installWeChat();
        }
        BaseActivity base = null;
        if ("base".equals(System.getProperty("screen"))) {
            base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        } else {
            launch(new Intent(app, MainActivity.class)
                    .putExtra("direct", Integer.getInteger("direct", 1))
                    .putExtra("type", Integer.getInteger("type", 0))
                    .putExtra("roomcode", System.getProperty("roomcode", ""))
                    .putExtra("ip", System.getProperty("ip", "127.0.0.1"))
                    .putExtra("port", Integer.getInteger("port", 0))
                    .putExtra("isFlag", Boolean.getBoolean("isFlag")));
        }
        String toast = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (base != null) {
                base.findViewById(app.getResources().getIdentifier(line, "id", app.getPackageName())).performClick();
            } else {
                int space = line.indexOf(' ');
                egret.callFromGame(space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1));
            }
            for (int i = 0; i < 100; i++) {
                idle();
                Thread.sleep(10);
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast: " + toast);
            }
        }
    }
}
