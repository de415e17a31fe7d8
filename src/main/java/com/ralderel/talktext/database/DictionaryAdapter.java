/*
 * Shows dictionary rules in a list, turning each cursor row into a DictionaryRule with
 * DictionaryDao.fromCursor. The cursor therefore needs DictionaryDao's column order, which
 * queryAll provides. Each row shows the rule's patterns, language and flags, and its edit button
 * passes the rule to the activity's showEditForm.
 */
package com.ralderel.talktext.database;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.talktext.ui.DictionaryActivity;

public class DictionaryAdapter extends CursorAdapter {
    private static final Logger2 LOG = Logger2.getLogger(TweetsAdapter.class);
    private static final String TAG = TweetsAdapter.class.getSimpleName();

    private final Object lock = new Object();

    private final DictionaryActivity activity;

    public DictionaryAdapter(DictionaryActivity activity, Cursor cursor) {
        super(activity, cursor, false);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // The row is inflated with no parent and bound at once; bindView then rebinds the same
        // view when the list reuses it for another row.
        final View myView = inflater.inflate(R.layout.dictionary_item, null);
        final DictionaryRule dictionary = DictionaryDao.fromCursor(cursor);

        bindDictionaryItem(myView, dictionary);
        return myView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final DictionaryRule dictionary = DictionaryDao.fromCursor(cursor);
        bindDictionaryItem(view, dictionary);
    }

    /**
     * Flags appear as short markers: ".*" for a regex, "aA" for case-sensitive, and a check or a
     * cross for active or inactive; an off regex or case flag shows nothing.
     */
    private void bindDictionaryItem(View myView, final DictionaryRule rule) {
        final TextView targetLabel = (TextView)myView.findViewById(R.id.target);
        final TextView resultLabel = (TextView)myView.findViewById(R.id.result);
        final TextView activeLabel = (TextView)myView.findViewById(R.id.active);
        final TextView caseSensitiveLabel = (TextView)myView.findViewById(R.id.caseSensitive);
        final TextView regExLabel = (TextView)myView.findViewById(R.id.regex);
        final TextView languageLabel = (TextView)myView.findViewById(R.id.language);

        final ImageButton editButton = (ImageButton)myView.findViewById(R.id.edit);

        targetLabel.setText(rule.targetPattern);
        resultLabel.setText(rule.resultPattern);
        regExLabel.setText((rule.regEx) ? ".*" : "");
        caseSensitiveLabel.setText((rule.caseSensitive) ? "aA" : "");
        activeLabel.setText((rule.active) ? "✔" : "✖");
        languageLabel.setText(rule.language);


        // The listener is replaced on every bind, so a reused view always edits the rule of the
        // row it currently shows, as read from the cursor at bind time.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showEditForm(rule);
            }
        });
    }
}
