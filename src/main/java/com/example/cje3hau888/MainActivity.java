/*
 * Hosts one full-window WebView that opens at the home URL and keeps browsing inside it, passing
 * only store and intent links for one app package to other apps. The WebViewClient filters each
 * navigation and, on every page start, calls checkNeedShowTopBar, which records the last menu page
 * and shows or hides the top bar; clickReturnLastMenu reloads that recorded page. The
 * WebChromeClient moves a page's full-screen view into frameLayout, hiding the WebView and system
 * bars, and reverses this on hide. Lifecycle methods pause, resume and tear down the WebView, and
 * onPause first forces any full-screen view closed through the stored chrome client.
 */
package com.example.cje3hau888;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity
{
    /**
     * Kept so onPause can call onHideCustomView on the same client that set customView and
     * customViewCallback.
     */
    private WebChromeClient mChromeClient;
    /**
     * Non-null exactly while a full-screen view is attached to frameLayout; it blocks a second
     * onShowCustomView and tells onPause to leave full screen.
     */
    private View customView = null;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean isFullScreen = false;

    /**
     * Empty until a menu page has been seen; clickReturnLastMenu does nothing while it is empty.
     */
    private String lastMenuUrl = "";
    private final String homeUrl = "https://www.app-site.example/";

    @SuppressLint({"SetJavaScriptEnabled", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 檢查是否有重複的任務，避免隨機開啟多頁面
        if(!this.isTaskRoot() && this.getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The return skips setContentView and all WebView setup, so a duplicate instance
            // brought to the front of an existing task closes without loading anything.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        // 顯示webView
        WebView webView = findViewById(R.id.webView);

        // 不允許Https頁面載入Http內容
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        WebSettings webSettings = webView.getSettings();
        // 啟動JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 設定可使用DOM的Storage相關API
        webSettings.setDomStorageEnabled(true);
        // 設定可使用Database相關API
        webSettings.setDatabaseEnabled(true);
        // 設定cache模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 設定可顯示比設定寬版的內容
        webSettings.setUseWideViewPort(true);
        // 縮小內容以適合螢幕尺寸
        webSettings.setLoadWithOverviewMode(true);
        // 設定不可調整縮放大小
        webSettings.setSupportZoom(false);
        // 設定允許載入圖片
        webSettings.setLoadsImagesAutomatically(true);
        // Lets pages start audio or video playback without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                String get_url = request.getUrl().toString();
                Log.i("LoadingURL", "(狀態) " + get_url);

                if(get_url.contains("market://") && get_url.contains("jp.naver.line.android"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(get_url));
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // 沒有應用程式商店時留在原頁面
                    }
                    return true;
                }
                else
                {
                    if(get_url.contains("intent://") && get_url.contains("jp.naver.line.android"))
                    {
                        try
                        {
                            Intent intent = Intent.parseUri(get_url, 0);
                            // With CATEGORY_BROWSABLE added and component and selector cleared,
                            // only activities that accept browsable links can receive the parsed
                            // intent, not a component named inside the URL.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return true;
                        }
                        catch (Exception e)
                        {
                            // Reached when parseUri rejects the URL or no activity handles it;
                            // returning false leaves the URL to the WebView.
                            super.shouldOverrideUrlLoading(view, request);
                            return false;
                        }
                    }
                    else
                    {
                        super.shouldOverrideUrlLoading(view, request);
                        return false;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Runs on each page start, so the top bar and the saved menu URL are updated
                // before the new page finishes loading.
                checkNeedShowTopBar(url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(mChromeClient = new WebChromeClient()
        {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
                Log.i("ALLFULL", "(狀態) 使用全螢幕");
                super.onShowCustomView(view, callback);

                // A second show request while one view is attached is refused by reporting it
                // hidden at once, so frameLayout holds at most one custom view.
                if (customView != null)
                {
                    callback.onCustomViewHidden();
                    return;
                }

                isFullScreen = true;
                setFullScreenMode();

                FrameLayout frameLayout = findViewById(R.id.frameLayout);
                WebView webView = findViewById(R.id.webView);

                customView = view;
                frameLayout.addView(customView);
                customViewCallback = callback;
                // The WebView is hidden, not removed, so onHideCustomView only has to make it
                // visible again.
                webView.setVisibility(View.GONE);
                // 全螢幕播放時保持螢幕常亮
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onHideCustomView()
            {
                Log.i("ALLFULL", "(狀態) 不使用全螢幕");

                WebView webView = findViewById(R.id.webView);
                // The WebView and system bars come back before the null check, so a hide call with
                // no prior show still leaves the normal layout on screen.
                webView.setVisibility(View.VISIBLE);

                isFullScreen = false;
                restoreSystemBars();

                if (customView == null) return;

                FrameLayout frameLayout = findViewById(R.id.frameLayout);
                customView.setVisibility(View.GONE);
                frameLayout.removeView(customView);
                // Tells the page's player it has left full screen, then clears customView so a
                // later show is accepted and onPause stops calling here.
                customViewCallback.onCustomViewHidden();
                customView = null;

                super.onHideCustomView();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        webView.loadUrl(homeUrl);

        Log.i("MainActivity", "(狀態) onCreate:");
    }

    // 平台Activity::onPause方法
    @Override
    protected void onPause()
    {
        if (customView != null)
        {
            // Going through the chrome client runs the same cleanup as a user exit, so no custom
            // view or keep-screen-on flag outlives the pause.
            mChromeClient.onHideCustomView();
        }

        WebView webView = findViewById(R.id.webView);
        if (webView != null)
        {
            // 暫停WebView中的JavaScript與動畫
            webView.onPause();
            // pauseTimers pauses timers for every WebView in the process, not only this one;
            // onResume resumes them in reverse order.
            webView.pauseTimers();
        }

        super.onPause();
        Log.i("MainActivity", "(狀態) onPause: ");
    }

    // 平台Activity::onResume方法
    @Override
    protected void onResume()
    {
        WebView webView = findViewById(R.id.webView);
        if (webView != null)
        {
            // 恢復WebView中的JavaScript與動畫
            webView.resumeTimers();
            webView.onResume();
        }

        super.onResume();
        Log.i("MainActivity", "(狀態) onResume: ");
    }

    // 平台Activity::onStart方法
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i("MainActivity", "(狀態) onStart: ");
    }

    // 平台Activity::onRestart方法
    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i("MainActivity", "(狀態) onRestart: ");
    }

    // 平台Activity::onStop方法
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i("MainActivity", "(狀態) onStop: ");
    }

    // 平台Activity::onDestroy方法
    @Override
    protected void onDestroy()
    {
        WebView webView = findViewById(R.id.webView);
        if (webView != null)
        {
            // Cache files, history and form data are cleared before destroy, which must come last
            // because the WebView is unusable afterwards.
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
        }

        super.onDestroy();
        Log.i("MainActivity", "(狀態) onDestroy: ");
    }

    // 平台Activity::onRestoreInstanceState方法
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("MainActivity", "(狀態) onRestoreInstanceState: ");
    }

    // 平台Activity::onSaveInstanceState方法
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.i("MainActivity", "(狀態) onSaveInstanceState: ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        WebView webView = findViewById(R.id.webView);
        if (webView != null)
        {
            // The back key walks the WebView's history first; with no earlier page, or for any
            // other key, the activity's default handling runs.
            if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
            {
                webView.goBack();
                return true;
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    private void checkNeedShowTopBar(String url)
    {
        FrameLayout topBar = findViewById(R.id.topBar);

        // Null or empty URLs leave both lastMenuUrl and the bar untouched.
        if (url != null && !url.isEmpty())
        {
            // 儲存最後的選單頁URL
            if(url.contains("https://www.app-site.example/mobile") && (url.contains("/sty4_home.php") || url.contains("/gstore_group_page.php")))
            {
                lastMenuUrl = url;
                Log.i("ShowTopBarURLREC", "(狀態) " + lastMenuUrl);
            }

            if (topBar != null)
            {
                Log.i("ShowTopBarURL", "(狀態) " + url);
                // On the home site the bar shows only on the listed lobby, live video, sport and
                // payment pages and is hidden elsewhere; any URL off the site shows it.
                if (url.contains("https://www.app-site.example/"))
                {
                    if(url.contains("store_games_lobby.php") || url.contains("check_games.php") || url.contains("check_live_video_page.php") || url.contains("check_sport_live_page.php") || url.contains("merchant_payment_api_page.php"))
                    {
                        if(topBar.getVisibility() == View.GONE)
                        {
                            topBar.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        topBar.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (topBar.getVisibility() == View.GONE)
                    {
                        topBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Public and taking a View, the form an XML onClick handler needs; it reloads the saved menu
     * page, or does nothing before one is recorded.
     */
    public void clickReturnLastMenu(View v)
    {
        WebView webView = findViewById(R.id.webView);
        if (webView != null)
        {
            if(lastMenuUrl != null && !lastMenuUrl.isEmpty())
            {
                webView.loadUrl(lastMenuUrl);
            }
        }
    }

    private void setFullScreenMode()
    {
        // Window.getInsetsController exists only from API 30, so both bar methods depend on that
        // level.
        WindowInsetsController insetsController = getWindow().getInsetsController();

        if (insetsController != null)
        {
            insetsController.hide(WindowInsets.Type.systemBars());
            // Bars hidden here reappear briefly on a swipe from the edge and then hide again.
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    private void restoreSystemBars()
    {
        WindowInsetsController insetsController = getWindow().getInsetsController();
        if (insetsController != null)
        {
            // Only shows the bars again; the swipe behaviour set in setFullScreenMode stays on the
            // controller.
            insetsController.show(WindowInsets.Type.systemBars());
        }
    }
}
