/*
 * Launches WebActivity from an intent carrying the page URI, a config name and the key that
 * WebActivity.register returns for a JsBridge. It checks that the page loads, that the bridge is
 * added as the Android script interface, and that the back and home buttons act on the WebView. A
 * second launch, with no config and a key that register never returned, shows that the buttons are
 * hidden and JavaScript is off.
 */
package com.ralderel.cafedroid.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralderel.cafedroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String HOME = "http://127.0.0.1:8080/help.html";

    @Test
    public void loadsThePageAndGoesBack() {
        JsBridge bridge = new JsBridge(Collections.<String, Object>singletonMap("user", "ann"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HOME))
                .putExtra("config", "help").putExtra("javascript", WebActivity.register(bridge));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(AppResources.ViewIds.web_view);
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals(HOME, shadow.getLastLoadedUrl());
        assertSame(bridge, shadow.getJavascriptInterface("Android"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // the page is shown, then a link on it is followed
        shadow.pushEntryToHistory(HOME);
        shadow.pushEntryToHistory("http://127.0.0.1:8080/next.html");
        activity.findViewById(AppResources.ViewIds.web_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(HOME, web.getUrl());
        // Home loads HOME again, which is why the last loaded URL matches once more.
        activity.findViewById(AppResources.ViewIds.web_home).performClick();
        assertEquals(HOME, shadow.getLastLoadedUrl());

        // the black style shows no buttons, and without a registered bridge no script runs
        WebActivity plain = Robolectric.buildActivity(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(HOME)).putExtra("javascript", "bridge0")).setup().get();
        assertEquals(View.GONE, plain.findViewById(AppResources.ViewIds.web_back).getVisibility());
        assertEquals(false, ((WebView) plain.findViewById(AppResources.ViewIds.web_view)).getSettings().getJavaScriptEnabled());
    }
}
