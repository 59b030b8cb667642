package com.lorratec.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorratec.gamesdk.receiver.GameReceiver;

import common.AppContext;
import common.GamePrefs;

/**
 * The web game screen: takes over from the page that GameReceiver preloads and records the time of play.
 */
public class GameH5Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tears down GameReceiver's preloaded view.
        AppContext.get().sendBroadcast(new Intent("com.web.game.start.broad"));
        GamePrefs.getInstance().setLastGameTime(System.currentTimeMillis());

        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);
        webView.loadUrl(GameReceiver.GAME_URL);
    }
}
