/*
 * Robolectric tests for the engine's web view bridge, CCallJavaFunc, run against a live ShinoMas
 * activity. Each test calls start(), which also clears any web view an earlier test left. It then
 * makes bridge calls and drains the main looper with idle(), because the bridge posts its view
 * work there. Only after that does it inspect the WebView children of the content view through
 * their shadows. The int handle a create call returns is what later calls use to name that view,
 * and an unknown handle is ignored.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.ShinoMas;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(hk.com.cyrolia.sk.GameTestRunner.class)
public class WebViewTest {

    /**
     * JUnit builds a new test object for each method, so this bridge object is fresh per test.
     * CheckTerm is static, though, and it removes views created through any instance.
     */
    final CCallJavaFunc call = new CCallJavaFunc();

    /** Starts the game with no web view left from an earlier test. */
    static ActivityController<ShinoMas> start() throws InterruptedException {
        ActivityController<ShinoMas> controller = Game.start();
        // This clears what an earlier test left behind. The idle that follows is needed because
        // the removal only happens once the posted work runs.
        CCallJavaFunc.CheckTerm();
        idle();
        return controller;
    }

    /**
     * Runs every task queued on the main looper. Without this, views the bridge asked for would
     * not exist yet, and scripts it queued would not have run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks only at direct children of the content view, in child order, which is creation order
     * in these tests. A WebView nested deeper would not be found.
     */
    static List<WebView> webViews(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<WebView> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) views.add((WebView) content.getChildAt(i));
        }
        return views;
    }

    static String loaded(WebView view) {
        // Returns the last URL given to loadUrl. Because scripts are run as javascript: URLs, this
        // also shows the last script a view executed.
        return shadowOf(view).getLastLoadedUrl();
    }

    static WebResourceRequest request(String url) {
        // Every interface method on this proxy returns the parsed Uri. That only gives a
        // meaningful answer for getUrl, which is the one the client under test reads.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /** The URL that the last started activity was asked to view. */
    static String browsed(Activity activity) {
        // The intent is consumed here, so each call reads the next launch in order. If nothing was
        // started, the intent is null and the next line fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void aSinCallbackUrlIsNotLoadedAndItsMessageReachesTheEngine() throws Exception {
        ActivityController<ShinoMas> controller = start();
        int handle = call.CallWebView(0, 0, 300, 200, "https://news.example/");
        idle();
        WebView view = webViews(controller.get()).get(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A sin-callback URL is claimed with true, so the view never loads it. The rest of the URL
        // is decoded and stored as the handle's message: "done%20ok" becomes "done ok".
        assertTrue(client.shouldOverrideUrlLoading(view, "sin-callback://done%20ok"));
        assertEquals("done ok", call.WebViewCallbackMessage(handle));
        assertTrue(client.shouldOverrideUrlLoading(view, request("sin-callback://again")));
        assertEquals("again", call.WebViewCallbackMessage(handle));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://news.example/2"));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://news.example/3")));
        assertEquals("again", call.WebViewCallbackMessage(handle));
        Game.end(controller);
    }

    @Test
    public void afterCheckTermTheNextWebViewStartsAfresh() throws Exception {
        ActivityController<ShinoMas> controller = start();
        call.CallWebView(0, 0, 300, 200, "https://news.example/");
        idle();
        WebView old = webViews(controller.get()).get(0);
        CCallJavaFunc.CheckTerm();
        idle();
        // After CheckTerm and an idle, the old view has been destroyed and detached from its
        // parent.
        assertTrue(shadowOf(old).wasDestroyCalled());
        assertNull(old.getParent());
        int handle = call.CallWebView(0, 0, 300, 200, "https://news.example/next");
        idle();
        List<WebView> views = webViews(controller.get());
        assertEquals(1, views.size());
        assertEquals("https://news.example/next", loaded(views.get(0)));
        // The new handle starts with an empty message, so nothing from the terminated view carries
        // over.
        assertEquals("", call.WebViewCallbackMessage(handle));
        Game.end(controller);
    }

    @Test
    public void handlesCloseOneViewScriptsRunAfterLoadOrAtOnceAndBlogLinksLeave() throws Exception {
        ActivityController<ShinoMas> controller = start();
        int page = call.CallWebView(10, 20, 300, 200, "https://news.example/");
        int help = call.CallWebView_HTML(0, 0, 100, 100, "help");
        idle();
        List<WebView> views = webViews(controller.get());
        WebView first = views.get(0), second = views.get(1);
        // The x and y given to CallWebView become the view's translation, and the width goes into
        // its layout params.
        assertEquals(10f, first.getTranslationX(), 0f);
        assertEquals(20f, first.getTranslationY(), 0f);
        assertEquals(300, first.getLayoutParams().width);
        // CallWebView_HTML treats its last argument as a page name and loads the matching HTML
        // file from the app's html assets.
        assertEquals("file:///android_asset/html/help.html", loaded(second));

        WebViewClient client = shadowOf(first).getWebViewClient();
        call.CallFunctionWebView(page, "show()");
        idle();
        assertEquals("https://news.example/", loaded(first));
        client.onPageFinished(first, "https://news.example/");
        assertEquals("javascript:show()", loaded(first));
        // DirectCallFunctionWebView does not wait for a page to finish. It runs the script as soon
        // as the posted work is idled.
        call.DirectCallFunctionWebView(help, "hide()");
        idle();
        assertEquals("javascript:hide()", loaded(second));

        // Links to the blog host are claimed with true and handed to another app as an ACTION_VIEW
        // intent. This works for both the String and the request overload.
        assertTrue(client.shouldOverrideUrlLoading(first, "https://gameblog.example/p/1"));
        assertEquals("https://gameblog.example/p/1", browsed(controller.get()));
        assertTrue(client.shouldOverrideUrlLoading(first, request("https://gameblog.example/p/2")));
        assertEquals("https://gameblog.example/p/2", browsed(controller.get()));

        // Handle -1 names no view. Terminating it removes nothing, and asking for its message
        // gives an empty one.
        call.TermWebView(-1);
        assertEquals("", call.WebViewCallbackMessage(-1));
        idle();
        assertEquals(2, webViews(controller.get()).size());
        // Terminating one handle destroys only that view, and the help view stays attached.
        call.TermWebView(page);
        idle();
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(List.of(second), webViews(controller.get()));
        Game.end(controller);
    }
}
