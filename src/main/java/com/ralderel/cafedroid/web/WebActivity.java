/*
 * Shows the URL from the starting intent's data in a WebView. The "config" extra picks the
 * WebLayoutStyle that sets the layout, the buttons and the zoom and viewport settings. A JsBridge
 * can be handed over through the static register method. The returned name goes in the
 * "javascript" extra, and onCreate takes the bridge out of the shared map and attaches it before
 * the page loads. The back, forward, home and search controls call goBack, goForward, reload and
 * find.
 */
package com.ralderel.cafedroid.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.cafedroid.AppResources;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WebActivity extends Activity
{
    /**
     * Shared by every instance and guarded by synchronizing on the map itself. An entry lives from
     * register until the first onCreate that names it.
     */
    private static final Map<String, JsBridge> pendingBridges =
            new HashMap<String, JsBridge>();

    /**
     * Makes each registered name unique within the process: "bridge1", "bridge2", and so on.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private WebView webView;

    private String url;

    private View toolbarView;

    WebLayoutStyle layout;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton homeButton;
    private EditText searchEdit;
    private ImageButton searchGoButton;

    LinearLayout buttonsLayout;

    private View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            goBack();
        }
    };

    private View.OnClickListener forwardListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goForward();
                }
            };

    private View.OnClickListener homeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            reload();
        }
    };

    /**
     * Only the ENTER key's ACTION_UP searches, so one key press runs one search. Other keys return
     * false and reach the EditText as usual.
     */
    private View.OnKeyListener searchKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER &&
                    event.getAction() == KeyEvent.ACTION_UP
                    )
            {
                find(searchEdit.getText().toString());
                handled = true;
            }
            return handled;
        }
    };

    private View.OnClickListener searchClickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    find(searchEdit.getText().toString());
                }
            };

    /**
     * The last query that found at least one match; find compares against it to choose between a
     * new search and moving to the next match.
     */
    String lastQuery = null;

    /**
     * Keeps the bridge for the next WebActivity started with the returned name as its
     * "javascript" extra.
     */
    public static String register(JsBridge bridge)
    {
        // The name is taken from the counter outside the lock; only the map insert needs it.
        final String name = "bridge" + counter.incrementAndGet();
        synchronized (pendingBridges)
        {
            pendingBridges.put(name, bridge);
        }
        return name;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Each lifecycle method passes this class name to Firebase Performance's app start trace
        // before calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.cafedroid.web.WebActivity");
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();

        // Any name other than "blue" or "help", including a missing extra, gives the black style.
        // The content view must be set before the findViewById calls below.
        this.layout = WebLayoutStyle.fromName(
                intent.getStringExtra("config"));
        setContentView(layout.layoutRes);

        this.url = (intent != null) ? intent.getDataString() : null;

        final String jsBridgeName = (intent != null) ?
                intent.getStringExtra("javascript") : null;

        webView = (WebView) findViewById(AppResources.ViewIds.web_view);

        JsBridge bridge = null;
        if (jsBridgeName != null && jsBridgeName.length() > 0)
        {
            synchronized (pendingBridges)
            {
                // Removing the entry means each registered bridge reaches at most one activity,
                // and the static map does not keep it afterwards.
                bridge = pendingBridges.remove(jsBridgeName);
            }

        if (bridge != null)
        {
            // javascript is only enabled when a registered bridge is present
            webView.getSettings().setJavaScriptEnabled(true);
            // The interface is added before loadUrl below, so the page being loaded sees the
            // "Android" object.
            webView.addJavascriptInterface(bridge, "Android");
            bridge.setUrl(url);
        }

        }

        webView.loadUrl(url);

        if (bridge != null && bridge.ready)
        {
        }

        if (layout.hasZoom())
        {
            webView.getSettings().setBuiltInZoomControls(true);
        }

        buttonsLayout = (LinearLayout) findViewById(
                AppResources.ViewIds.web_buttons_layout);
        // The bar is shown when the style has buttons or options. Each style fromName returns has
        // options, so the bar is shown for all of them, and the buttons each style leaves out are
        // set to GONE.
        if (layout.hasButtons() || layout.hasOptions())
        {
            buttonsLayout.setVisibility(View.VISIBLE);

            backButton = (ImageButton)
                    findViewById(AppResources.ViewIds.web_back);
            if (layout.hasBack())
            {
                backButton.setOnClickListener(backListener);
                backButton.setVisibility(View.VISIBLE);
            }
            else
            {
                backButton.setVisibility(View.GONE);
            }

            forwardButton = (ImageButton)
                    findViewById(AppResources.ViewIds.web_forward);
            if (layout.hasForward())
            {
                forwardButton.setOnClickListener(forwardListener);
                forwardButton.setVisibility(View.VISIBLE);
            }
            else
            {
                forwardButton.setVisibility(View.GONE);
            }

            homeButton = (ImageButton)
                    findViewById(AppResources.ViewIds.web_home);
            if (layout.hasHome())
            {
                homeButton.setOnClickListener(homeListener);
                homeButton.setVisibility(View.VISIBLE);
            }
            else
            {
                homeButton.setVisibility(View.GONE);
            }

            searchEdit = (EditText)
                    findViewById(AppResources.ViewIds.web_search_edit);
            searchGoButton = (ImageButton)
                    findViewById(AppResources.ViewIds.web_search_go);
            if (layout.hasSearch())
            {
                searchEdit.setOnKeyListener(searchKeyListener);
                searchEdit.setVisibility(View.VISIBLE);
                searchGoButton.setOnClickListener(searchClickListener);
                searchGoButton.setVisibility(View.VISIBLE);
            }
            else
            {
                searchEdit.setVisibility(View.GONE);
                searchGoButton.setVisibility(View.GONE);
            }
        }
        else
        {
            buttonsLayout.setVisibility(View.GONE);
        }

        if (layout.hasWideViewport())
        {
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    protected void goBack()
    {
        webView.goBack();
    }

    protected void goForward()
    {
        webView.goForward();
    }

    /**
     * Reloads the URL the activity started with, not the current page, so this serves as the
     * "home" action.
     */
    protected void reload()
    {
        webView.loadUrl(url);
    }

    /**
     * A repeated query moves to the next match; a new query runs findAll. For example, "menu" with
     * 3 matches is remembered, and the same query again calls findNext(true). A query with no
     * matches is not remembered, so repeating it runs findAll again.
     */
    protected void find(String query)
    {
        if (query.equals(lastQuery))
        {
            webView.findNext(true);
        }
        else if (webView.findAll(query) > 0)
        {
            lastQuery = query;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (toolbarView != null && MotionEvent.ACTION_MOVE == event.getAction())
        {
            if (toolbarView.getVisibility() != View.VISIBLE)
            {
                toolbarView.setVisibility(View.VISIBLE);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.cafedroid.web.WebActivity");
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.cafedroid.web.WebActivity");
        super.onResume();

    }
}
