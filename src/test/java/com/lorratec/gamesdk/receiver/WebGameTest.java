/*
 * Checks the web game preload started by GameReceiver's alarm. The receiver holds a WebView loaded
 * with GAME_URL, listens for "com.web.game.start.broad", and the page reports through a script
 * bridge named gameInterface. Opening GameH5Activity sends that action, which destroys the
 * preloaded view and drops the listener, and the screen then loads the same URL itself. The page's
 * end call alone also tears down, on the UI thread, after which a later start finds nothing to do.
 * With web_game_enabled off nothing is loaded or registered.
 */
package com.lorratec.gamesdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorratec.gamesdk.AppTest;
import com.lorratec.gamesdk.activity.GameH5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import common.GamePrefs;

public class WebGameTest extends AppTest {

    /**
     * The file GamePrefs and GameConfig share, used to preset switches and read flags.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(GamePrefs.FILE, 0);

    /** The view that the app's GameReceiver preloads, or null. */
    private WebView preloaded() {
        // Finds the receiver registered at runtime that is a GameReceiver and reads its private
        // webView field.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof GameReceiver) {
                return ReflectionHelpers.getField(wrapper.broadcastReceiver, "webView");
            }
        }
        throw new AssertionError("GameReceiver is not registered");
    }

    /**
     * True while some receiver still listens for the start action that GameH5Activity sends.
     */
    private boolean stopReceiverWaits() {
        return shadowOf(app).hasReceiverForIntent(new Intent("com.web.game.start.broad"));
    }

    private GameReceiver.GameJsInterface gameInterface(WebView web) {
        // The object added to the WebView under the bridge name "gameInterface".
        return (GameReceiver.GameJsInterface) shadowOf(web).getJavascriptInterface("gameInterface");
    }

    @Test
    public void preloadsGameAndHandsOverToGameScreen() throws Exception {
        fireAlarm(GameReceiver.class);
        final WebView web = preloaded();
        assertEquals(GameReceiver.GAME_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(stopReceiverWaits());
        // Stands in for the page's start call, which must set game_loaded in the prefs.
        gameInterface(web).loadStartListener();
        assertTrue(prefs.getBoolean("game_loaded", false));

        final GameH5Activity game = Robolectric.buildActivity(GameH5Activity.class).setup().get();
        // The start broadcast is delivered on the main looper, so the teardown shows only after
        // idle.
        idle();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(preloaded());
        assertFalse(stopReceiverWaits());
        // The activity's content is the WebView itself, the first child of android.R.id.content.
        final WebView shown = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(GameReceiver.GAME_URL, shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void nothingPreloadedWhenWebGameIsOff() throws Exception {
        prefs.edit().putBoolean("web_game_enabled", false).commit();
        fireAlarm(GameReceiver.class);
        assertNull(preloaded());
        assertFalse(stopReceiverWaits());
    }

    @Test
    public void pageEndAloneTearsDownAndLaterStartIsHarmless() throws Exception {
        fireAlarm(GameReceiver.class);
        final WebView web = preloaded();
        // The page's call comes in on the script bridge's thread; the view is torn down on the UI thread.
        final Thread bridge = new Thread(() -> gameInterface(web).loadEndListener());
        bridge.start();
        // join() makes sure the call has returned, and the view is still intact because the
        // teardown was only posted.
        bridge.join();
        assertFalse(shadowOf(web).wasDestroyCalled());
        // Running the main looper carries out the posted teardown.
        idle();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(preloaded());
        assertFalse(stopReceiverWaits());

        // A later start broadcast, with no receiver left, changes nothing.
        Robolectric.buildActivity(GameH5Activity.class).setup();
        idle();
        assertNull(preloaded());
    }
}
