package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native runtime, the engine that runs the game (not served anywhere). It
 * renders nothing and loads no game: it keeps the handlers the app registers, logs each message
 * native sends to the game, and lets the game's side call a handler by name.
 */
public class EgretNativeAndroid {

    private static final String TAG = "EgretNative";
    private static EgretNativeAndroid latest;

    public final Config config = new Config();
    private final Map<String, INativePlayer.INativeInterface> handlers = new HashMap<>();
    private final List<String> sentToGame = new ArrayList<>();
    private final FrameLayout rootFrameLayout;
    private String gameUrl;
    private boolean paused;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
    }

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        latest = this;
    }

    /** Nothing is drawn here, so no OpenGL ES version is needed. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String gameUrl) {
        this.gameUrl = gameUrl;
        Log.i(TAG, "game " + gameUrl);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        paused = true;
        Log.i(TAG, "pause");
    }

    public void resume() {
        paused = false;
        Log.i(TAG, "resume");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface handler) {
        handlers.put(name, handler);
    }

    /** Native to game: kept and logged as "name message". */
    public void callExternalInterface(String name, String message) {
        sentToGame.add(name + " " + message);
        Log.i(TAG, "to game: " + name + " " + message);
    }

    // The game's side.

    /** The runtime the newest activity made. */
    public static EgretNativeAndroid latest() {
        return latest;
    }

    /** Calls the handler registered under the name; logs a name that has none. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface handler = handlers.get(name);
        if (handler == null) {
            Log.w(TAG, "no handler " + name);
        } else {
            handler.callback(message);
        }
    }

    public List<String> getSentToGame() {
        return sentToGame;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isPaused() {
        return paused;
    }
}
