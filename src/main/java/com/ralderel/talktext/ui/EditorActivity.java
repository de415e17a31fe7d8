/*
 * Shows an editable copy of text passed in by the caller and hands the edited text back when the
 * user saves. onCreate applies the app-wide text style to the editor view, fills the view from an
 * ACTION_EDIT intent's EXTRA_TEXT, and finishes any editor that was open before. applyFontSettings
 * binds textEditor, so it has to run before loadTextFromIntent and before any menu click. The
 * toolbar menu can return the text as EXTRA_TEXT and close the screen, or move the font size up or
 * down one dip from the style's base size. Each menu action is also sent to the event logger.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.telemetry.EventLogger;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.talktext.App;
import com.ralderel.talktext.TextStyle;

import java.util.concurrent.atomic.AtomicReference;

public class EditorActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener
{
    private static final String TAG = "EditorActivity";

    private static final Logger2 log = Logger2.getLogger(EditorActivity.class);

    /**
     * Holds the editor created most recently. onCreate swaps itself in and finishes the editor it
     * replaces, so opening a new editor closes the previous one.
     */
    private static final AtomicReference<EditorActivity> current =
            new AtomicReference<EditorActivity>(null);

    volatile EventLogger tracker;

    // this is the editor to display and edit text
    volatile TextView textEditor = null;
    // actual settings (that could change when visible)
    volatile TextStyle textStyle = App.textStyle;

    /**
     * Dip steps added by the font buttons on top of textStyle.textSize. It starts at 0 for every new
     * editor and is never stored.
     */
    volatile int fontSizeOffset = 0;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Records the create time for the performance library's app start trace before the
        // framework's onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.ui.EditorActivity");
        super.onCreate(savedInstanceState);

        setContentView(com.ralderel.audible.R.layout.editor_activity);

        // setup the toolbar
        Toolbar tb = (Toolbar)findViewById(com.ralderel.audible.R.id.toolbar);
        setSupportActionBar(tb);

        // support the back button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tb.setOnMenuItemClickListener(this);

        // let's create a reference to the analytics
        tracker = Telemetry.getEventLogger();

        // The font step comes first because it binds textEditor, and loadTextFromIntent writes
        // into that view. onCreate ignores the boolean that loadTextFromIntent returns.
        applyFontSettings();
        loadTextFromIntent();

        // finish the previous editor if any
        Activity prev = current.getAndSet(this);
        if ( prev != null )
            prev.finish();
    }

    private void applyFontSettings()
    {
        // update display
        textEditor = (TextView)findViewById(com.ralderel.audible.R.id.textEditor);

        // set current settings to the View
        textEditor.setTypeface(textStyle.typeface);
        // The size is cut to whole dips. For example, a textSize of 16.8 is applied as 16.
        textEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)textStyle.textSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.ralderel.audible.R.menu.editor_action_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean retorno = true;
        int id = item.getItemId();

        if (id==com.ralderel.audible.R.id.editor_action_save_exit)
        {
            String text = textEditor.getText().toString();
            Intent reply = new Intent();
            reply.putExtra(Intent.EXTRA_TEXT, text);
            // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK. The caller has to
            // check for 1 to read EXTRA_TEXT from the reply.
            setResult(1, reply);
            finish();
            // finish() only schedules the close, so this event is still sent after it.
            tracker.event("editor", "action", "save").send();
        }
        else if (id == com.ralderel.audible.R.id.editor_action_font_inc)
        {
            // The offset is added to the cut-down base size. With textSize 18.5 and two
            // increments, the editor shows 18 + 2 = 20 dip. A new editor always starts again from
            // the base size.
            fontSizeOffset++;
            textEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)textStyle.textSize + fontSizeOffset);
            tracker.event("editor", "action", "inc").send();
        }
        else if (id == com.ralderel.audible.R.id.editor_action_font_dec)
        {
            fontSizeOffset--;
            textEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)textStyle.textSize + fontSizeOffset);
            tracker.event("editor", "action", "dec").send();
        }
        else
        {
            // Unknown items return false so the framework can pass them to another handler.
            retorno = false;
        }

        return retorno;
    }

    private boolean loadTextFromIntent()
    {
        Intent intent = getIntent();
        String action = (intent!=null)? intent.getAction() : null;
        Bundle extras = intent.getExtras();

        // Only an ACTION_EDIT intent that carries extras fills the editor. Any other intent leaves
        // the editor empty and returns false.
        if ( Intent.ACTION_EDIT.equals(action)
                && extras!=null )
        {
            String text = extras.getString(Intent.EXTRA_TEXT);
            textEditor.setText(text);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.talktext.ui.EditorActivity");
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.talktext.ui.EditorActivity");
        super.onStart();
    }
}
