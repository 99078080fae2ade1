/*
 * Drives MainActivity under Robolectric and checks its behavior through the shadow WebView: the
 * first page load, link routing in the WebViewClient, top bar visibility when a page starts, the
 * return button, full-screen video from the WebChromeClient, the back key and lifecycle cleanup.
 * Each test gets a fresh activity from launch, so state such as a remembered menu page or a shown
 * custom view never carries over between tests. The helpers call the client callbacks directly,
 * because the shadow only records loads and does not navigate.
 */
package com.example.cje3hau888;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The expected first URL. The routing, top bar and return tests build page URLs by appending
     * paths to it, so a change to the activity's start page must also be made here.
     */
    private static final String HOME = "https://www.app-site.example/";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private FrameLayout topBar;

    @Before
    public void launch()
    {
        // setup runs create, start, postCreate and resume, so the WebView and both of its clients
        // are already installed when the tests read them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
        topBar = activity.findViewById(R.id.topBar);
    }

    @Test
    public void launchLoadsHomePageAndDuplicateLaunchFinishes()
    {
        assertEquals(HOME, shadowWebView.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // A MAIN intent flagged as brought to front, in a task whose root is another activity, is
        // the case where the activity is expected to finish during create instead of loading
        // again.
        Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<MainActivity> duplicate = Robolectric.buildActivity(MainActivity.class, intent);
        // This must be set before create, because the finishing check the assertion relies on is
        // made during create.
        shadowOf(duplicate.get()).setIsTaskRoot(false);
        assertTrue(duplicate.create().get().isFinishing());
    }

    /**
     * Builds a main-frame GET request and returns the client's decision. True means the activity
     * took the link; false means the WebView loads it itself.
     */
    private boolean open(String url)
    {
        WebResourceRequest request = new WebResourceRequest()
        {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        return shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void lineLinksOpenTheLineAppAndOtherLinksStay()
    {
        String market = "market://details?id=jp.naver.line.android";
        assertTrue(open(market));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(market), started.getData());

        // The intent URI is expected to become a line URI for the named package, with the
        // browsable category added and the component and selector dropped. Only the package and
        // the data from the URI then decide which app opens.
        assertTrue(open("intent://ti/p/abc#Intent;scheme=line;package=jp.naver.line.android;component=a.b/.C;end"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android", started.getPackage());
        assertEquals(Uri.parse("line://ti/p/abc"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
        assertNull(started.getSelector());

        // An intent URI with no scheme in its fragment is not taken over, and a plain site page
        // stays in the WebView. Neither of them starts an activity.
        assertFalse(open("intent://ti/p/abc#Intent;package=jp.naver.line.android"));
        assertFalse(open(HOME + "mobile/sty4_home.php"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // This checks that the market link is still reported as handled when nothing can open it.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue("no app store", open(market));
    }

    /**
     * Feeds a URL through onPageStarted with no favicon. This is the path that drives the top bar
     * and the remembered menu page.
     */
    private void pageStarted(String url)
    {
        shadowWebView.getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void topBarShowsOnGamePagesAndOtherSites()
    {
        String[] pages = {"store_games_lobby.php", "check_games.php", "check_live_video_page.php",
                "check_sport_live_page.php", "merchant_payment_api_page.php"};
        for (String page : pages)
        {
            // Each listed page, even with a query string, shows the bar. Starting the home page
            // hides it again, so every loop pass begins from the hidden state.
            pageStarted(HOME + "mobile/" + page + "?id=1");
            assertEquals(page, View.VISIBLE, topBar.getVisibility());
            pageStarted(HOME + "mobile/sty4_home.php");
            assertEquals(page, View.GONE, topBar.getVisibility());
        }
        // Hosts other than the site also show the bar, and so does an empty URL.
        pageStarted("https://pay.other.example/checkout");
        assertEquals(View.VISIBLE, topBar.getVisibility());
        pageStarted("");
        assertEquals(View.VISIBLE, topBar.getVisibility());
    }

    @Test
    public void returnButtonLoadsLastMenuPage()
    {
        // The return button is expected to be the first child of the top bar.
        View returnButton = topBar.getChildAt(0);
        pageStarted(HOME + "sty4_home.php");
        returnButton.performClick();
        // Before any menu page has started, the click falls back to loading HOME.
        assertEquals("no menu page seen yet", HOME, shadowWebView.getLastLoadedUrl());

        String menu = HOME + "mobile/gstore_group_page.php?g=2";
        pageStarted(menu);
        // A later game page does not replace the remembered menu URL, so the click loads the full
        // menu URL, query included.
        pageStarted(HOME + "mobile/check_games.php");
        returnButton.performClick();
        assertEquals(menu, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoShowsAndHides()
    {
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        FrameLayout frameLayout = activity.findViewById(R.id.frameLayout);
        View video = new View(activity);
        // Counts onCustomViewHidden calls for each callback: index 0 belongs to the first view and
        // index 1 to the second.
        int[] hidden = new int[2];

        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertSame(frameLayout, video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(systemBarsShown());
        assertTrue(keepsScreenOn());

        // A second show request while a view is up is refused by calling its own callback at once.
        // The first view's callback is not called.
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertEquals(0, hidden[0]);
        assertEquals(1, hidden[1]);

        // Hiding detaches the view and calls its callback once. It also brings back the WebView
        // and the system bars and drops the keep-screen-on flag.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(systemBarsShown());
        assertFalse(keepsScreenOn());

        chrome.onShowCustomView(video, () -> hidden[0]++);
        // Pausing while a view is shown hides it too, which is why the first callback's count
        // reaches 2.
        controller.pause();
        assertNull(video.getParent());
        assertEquals(2, hidden[0]);
    }

    private boolean systemBarsShown()
    {
        // Reads the requested visibility, not the actual one. The result is true only if every
        // system bar type is requested visible.
        int visible = activity.getWindow().getInsetsController().getRequestedVisibleTypes();
        return (visible & WindowInsets.Type.systemBars()) == WindowInsets.Type.systemBars();
    }

    private boolean keepsScreenOn()
    {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void backKeyGoesBackInWebViewHistory()
    {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history, the back key must not call goBack. Its return value is not checked
        // here.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, shadowWebView.getGoBackInvocations());

        shadowWebView.setCanGoBack(true);
        // Other keys return false even when history exists, which leaves them to default handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(0, shadowWebView.getGoBackInvocations());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowWebView.getGoBackInvocations());
    }

    @Test
    public void lifecyclePausesResumesAndClearsWebView()
    {
        controller.pause();
        assertTrue(shadowWebView.wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowWebView.wasOnResumeCalled());

        // The full shutdown order is run so the check covers cache, history and form-data clearing
        // and destroy by the time it ends.
        controller.pause().stop().destroy();
        assertTrue(shadowWebView.wasClearCacheCalled());
        assertTrue(shadowWebView.wasClearHistoryCalled());
        assertTrue(shadowWebView.wasClearFormDataCalled());
        assertTrue(shadowWebView.wasDestroyCalled());
    }
}
