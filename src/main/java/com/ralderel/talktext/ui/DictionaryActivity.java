/*
 * Lists, adds and edits dictionary rules that map a target pattern to a result pattern, stored
 * through the app database's dictionary DAO. onCreate binds the views, loads every rule into the
 * list and opens the insert form when there are none; the menu's new action also opens that form,
 * and showEditForm fills it from an existing rule. The mode field tracks whether the form is
 * closed, inserting or editing, and the accept button writes an insert or an update inside a
 * transaction. A successful write reloads the app settings, closes the form and reloads the list.
 * A new instance finishes the one held in the static slot.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.database.DictionaryAdapter;
import com.ralderel.talktext.database.DictionaryDao;
import com.ralderel.talktext.database.DictionaryRule;

import java.util.concurrent.atomic.AtomicReference;

public class DictionaryActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener
{
  // logger..................................................................
  private static final String LOG_TAG = DictionaryActivity.class.getSimpleName();

  @SuppressWarnings("unused")
  private static final Logger2 LOG =
      Logger2.getLogger(DictionaryActivity.class);

  // instance................................................................
  private static final AtomicReference<DictionaryActivity> activeInstance =
      new AtomicReference<>(null);

  // database................................................................
  private volatile DictionaryDao ruleStore;
  /**
   * Replaced by a new adapter over a fresh queryAll on every loadRules rather than updated in
   * place.
   */
  private volatile DictionaryAdapter ruleAdapter;

  // views...................................................................
  ListView listView = null;
  /**
   * Assigned in initViews, which onCreate calls before anything reads these views.
   */
  RelativeLayout editLayout;
  EditText targetInput;
  EditText resultInput;
  Checkable activeCheckBox;
  Checkable caseSensitiveCheckBox;
  Checkable regexCheckBox;
  Spinner languageSpinner;
  Button cancelButton;
  Button acceptButton;

  // modes...................................................................
  enum DictionaryEditMode
  {None, Insert, Edit}

  ;
  /**
   * None hides the edit form, and in None the accept button writes nothing.
   */
  private volatile DictionaryEditMode mode = DictionaryEditMode.None;

  // local cache variables...................................................
  volatile String[] languageCodes;
  /**
   * The rule last passed to showEditForm. Accept in Edit mode copies its id and creation time and
   * compares against it. Being static, it is shared by every instance.
   */
  private volatile static DictionaryRule editingRule;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Record trace data for the app's initial startup
    AppStartTrace.setLauncherActivityOnCreateTime(
        "com.ralderel.talktext.ui.DictionaryActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dictionary_activity);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setOnMenuItemClickListener(this);

    AppDbHelper dbHelper = AppDbHelper.getInstance(this);
    ruleStore = dbHelper.getDictionaryDao();

    initHelpers();
    initViews();

    // finish any previous instance of this activity
    Activity prevActive = activeInstance.getAndSet(this);
    if(prevActive != null)
      prevActive.finish();

    // read the iso3 languages
    languageCodes = getResources().getStringArray(R.array.avaliable_languajes_iso3);
    // load the rules
    int count = loadRules();

    // default mode
    setMode(DictionaryEditMode.None);

    // With an empty dictionary the insert form opens straight away, so the user starts with the
    // form open.
    if(count == 0)
      showInsertForm();
  }

  /**
   * Returns the row count of the new adapter, which onCreate uses to spot an empty dictionary.
   */
  private int loadRules()
  {
    listView.setAdapter(ruleAdapter = new DictionaryAdapter(this, ruleStore.queryAll()));
    return ruleAdapter.getCount();
  }

  protected void initViews()
  {
    listView = (ListView) findViewById(android.R.id.list);

    editLayout = (RelativeLayout) findViewById(R.id.dictionary_layout_edit);
    targetInput = (EditText) findViewById(R.id.target);
    resultInput = (EditText) findViewById(R.id.result);
    activeCheckBox = (Checkable) findViewById(R.id.active);
    caseSensitiveCheckBox = (Checkable) findViewById(R.id.caseSensitive);
    regexCheckBox = (Checkable) findViewById(R.id.regex);
    languageSpinner = (Spinner) findViewById(R.id.language);

    cancelButton = (Button) findViewById(R.id.cancel);
    // Closes the form without saving; the typed text stays in the fields until the next
    // showInsertForm or showEditForm resets them.
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        setMode(DictionaryEditMode.None);
      }
    });

    acceptButton = (Button) findViewById(R.id.accept);
    acceptButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String target = targetInput.getText().toString();
        String result = resultInput.getText().toString();
        int languageIndex = languageSpinner.getSelectedItemPosition();
        boolean isRegEx = regexCheckBox.isChecked();
        boolean caseSensitive = caseSensitiveCheckBox.isChecked();
        boolean active = activeCheckBox.isChecked();
        // The spinner position indexes straight into the iso3 array, so the spinner entries must
        // be in the same order as that array.
        String isolang = languageCodes[languageIndex];

        if(mode == DictionaryEditMode.Insert)
        {
          // Only a successful insert is committed, reloaded and closes the form. On an exception
          // the transaction is rolled back, the error is logged and the form keeps its input.
          ruleStore.beginTransaction();
          try
          {
            // A new rule is built with id 0 and the current time as its creation date.
            DictionaryRule newRule = new DictionaryRule(0L, isolang, target, result, isRegEx, caseSensitive, active, org.joda.time.DateTime.now());
            ruleStore.insert(newRule);
            ruleStore.commitTransaction();
          }
          catch(Exception e)
          {
            ruleStore.endTransaction();
            Log.e(LOG_TAG, "error creating new dictionary rule", e);
            return;
          }
          App.settings.reload();
          setMode(DictionaryEditMode.None);
          loadRules();
        }
        else if(mode == DictionaryEditMode.Edit)
        {
          DictionaryRule currentRule = new DictionaryRule(editingRule.id, isolang, target, result, isRegEx, caseSensitive, active, editingRule.createdAt);

          // When no field changed, nothing is written and the form stays open.
          if(!currentRule.equals(editingRule))
          {
            ruleStore.beginTransaction();
            try
            {
              ruleStore.update(currentRule);
              ruleStore.commitTransaction();
            }
            catch(Exception e)
            {
              ruleStore.endTransaction();
              Log.e(LOG_TAG, "error creating new dictionary rule", e);
              return;
            }
            App.settings.reload();
            setMode(DictionaryEditMode.None);
            loadRules();
          }
        }
      }
    });
  }

  /**
   * keyboard is true only when the form opens: None to Insert focuses the target field, while
   * Insert to Edit does not. The Runnable reads the mode field when it runs, so if the mode
   * changes again first, the latest mode decides the visibility.
   */
  private void setMode(DictionaryEditMode mode)
  {
    // focus the target field only when the form is opened
    final boolean keyboard = (this.mode == DictionaryEditMode.None) && (mode != DictionaryEditMode.None);
    this.mode = mode;
    mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        editLayout.setVisibility((DictionaryActivity.this.mode == DictionaryEditMode.None) ? View.GONE : View.VISIBLE);
        if(keyboard)
          targetInput.requestFocus();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.dictionary_action_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    int id = item.getItemId();
    // Returns false even after opening the form.
    if(id == R.id.action_new)
    {
      showInsertForm();
      analytics.event("dictionary", "action", "new").send();
    }
    return false;
  }

  /**
   * The form resets to the first language, with regex and case sensitivity off and the rule
   * active.
   */
  private void showInsertForm()
  {
    setMode(DictionaryEditMode.Insert);
    targetInput.setText("");
    resultInput.setText("");
    languageSpinner.setSelection(0);
    regexCheckBox.setChecked(false);
    caseSensitiveCheckBox.setChecked(false);
    activeCheckBox.setChecked(true);
  }

  /**
   * If the rule's language is not in the iso3 array, the spinner falls back to index 0, so saving
   * without a change stores the first language.
   */
  public void showEditForm(final DictionaryRule rule)
  {
    editingRule = rule;
    setMode(DictionaryEditMode.Edit);
    targetInput.setText(rule.targetPattern);
    resultInput.setText(rule.resultPattern);

    int languageIndex = 0;
    for(int i = 0; i < languageCodes.length; i++)
    {
      if(languageCodes[i].equals(rule.language))
      {
        languageIndex = i;
        break;
      }
    }
    languageSpinner.setSelection(languageIndex);
    regexCheckBox.setChecked(rule.regEx);
    caseSensitiveCheckBox.setChecked(rule.caseSensitive);
    activeCheckBox.setChecked(rule.active);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    Log.d(LOG_TAG, "onNewIntent");

    super.onNewIntent(intent);

    if(intent != null)
      setIntent(intent);
  }

  @Override
  protected void onStart()
  {
    // Record trace data for the app's initial startup
    AppStartTrace.setLauncherActivityOnStartTime(
        "com.ralderel.talktext.ui.DictionaryActivity");
    Log.d(LOG_TAG, "onStart");
    super.onStart();
  }

  @Override
  protected void onResume()
  {
    // Record trace data for the app's initial startup
    AppStartTrace.setLauncherActivityOnResumeTime(
        "com.ralderel.talktext.ui.DictionaryActivity");
    Log.d(LOG_TAG, "onResume");
    super.onResume();
  }

  @Override
  protected void onPause()
  {
    Log.d(LOG_TAG, "onPause");
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    Log.d(LOG_TAG, "onStop");
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    // clears the slot only if it still points here, not at a newer screen
    activeInstance.compareAndSet(this, null);
    super.onDestroy();
  }

  /**
   * Only forwards to super; this screen handles no request codes itself.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

}
