/*
 * Loads a web game page in an offscreen WebView when an alarm broadcast arrives and config enables
 * the web game, then tears the WebView down on either of two signals. initWeb clears the stored
 * loaded flag, wires a JavaScript bridge named "gameInterface" and starts loading GAME_URL; the
 * page sets the flag through loadStartListener. registerStartReceiver listens for
 * "com.web.game.start.broad". Both that listener and the page's loadEndListener destroy the
 * WebView and unregister the listener. The webView field is the state the bridge, the listener and
 * initWeb share.
 */
package com.lorratec.gamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.AppContext;
import common.GameConfig;
import common.GamePrefs;
import common.Logger;

public class GameReceiver extends BroadcastReceiver {

    public static final String GAME_URL = "https://image.host.example/game/football/index.html";

    /**
     * Set by initWeb and nulled by whichever teardown path runs first, which is why both paths
     * check it.
     */
    private WebView webView;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("com.game.demo.alarm.receiver")) {
            Logger.debug("GameReceiver", "setAlarm");
            startIfEnabled();
        }
    }

    private void startIfEnabled() {
        if (GameConfig.isWebGameEnabled()) {
            initWeb();
            // 注册广播
            registerStartReceiver();
        }
    }

    /**
     * 初始化游戏Web
     */
    private void initWeb() {
        Logger.debug("GameReceiver", "initWeb");
        //预先初始化设置
        GamePrefs.getInstance().setGameLoaded(false);

        webView = new WebView(AppContext.get());
        final WebSettings webSettings = webView.getSettings();
        // Attached before loadUrl so the bridge object is present for the page being loaded.
        webView.addJavascriptInterface(new GameJsInterface(), "gameInterface");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置webview缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //设置可以运行JS脚本
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("GameReceiver", "onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                GamePrefs.getInstance().setGameLoaded(false);
            }
        });
        //启动游戏页面
        webView.loadUrl(GAME_URL);
    }

    public void registerStartReceiver() {
        Logger.debug("GameReceiver", "initBroad");
        final IntentFilter startFilter = new IntentFilter();   //信息的过滤器
        startFilter.addAction("com.web.game.start.broad");
        // The registration holds stopWebReceiver, and through it this object's webView field,
        // until a teardown path unregisters it.
        AppContext.get().registerReceiver(stopWebReceiver, startFilter);  //广播注册
    }

    //配置广播
    public BroadcastReceiver stopWebReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {// 订阅者
            final String action = intent.getAction();
            // Registered without a Handler, so this runs on the main thread, where the WebView may
            // be destroyed directly.
            if (!TextUtils.isEmpty(action) && action.equals("com.web.game.start.broad")) {
                if (webView != null) {
                    try {
                        webView.stopLoading();
                        webView.destroy();
                        webView = null;
                        AppContext.get().unregisterReceiver(stopWebReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    class GameJsInterface {
        @JavascriptInterface
        public void loadEndListener() {
            Log.d("GameReceiver", "loadEndListener");
            // Script calls arrive on the bridge's own thread, and a WebView may only be destroyed
            // on the UI thread, so the teardown runs there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the start broadcast already tore down, this second unregister throws
                        // IllegalArgumentException and the catch absorbs it. webView is already
                        // null in that case.
                        AppContext.get().unregisterReceiver(stopWebReceiver);
                        if (webView != null) {
                            webView.destroy();
                            webView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Called by page script. It is the only place the loaded flag becomes true.
         */
        @JavascriptInterface
        public void loadStartListener() {
            //标记页面加载成功
            GamePrefs.getInstance().setGameLoaded(true);
            Logger.debug("GameReceiver", "LoadStartBaseGameInterface");
        }
    }
}
