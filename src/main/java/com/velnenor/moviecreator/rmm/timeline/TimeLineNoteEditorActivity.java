/*
 * Hosts a single note field for editing. onCreate fills it from the launching intent's
 * EXTRA_NOTES_TEXT, asks input methods to leave out emoji, focuses it and forces the soft keyboard
 * up. The inherited toolbar's Apply action calls apply(), which hands the text back under the same
 * key with RESULT_OK. Closing the screen hides the keyboard again in onPause.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

/**
 * Show note text editor activity.
 */
public class TimeLineNoteEditorActivity extends TextEditorActivity {

    /**
     * Notes Text.
     */
    public static final String EXTRA_NOTES_TEXT = "notes_Text";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_line_note_editor);

        setupToolbar();

        SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        SystemUtil.setStatusBarColor(getWindow(),
                getResources().getColor(R.color.primary),
                getResources().getColor(R.color.status_bar_scrim));

        EditText editText = (EditText) findViewById(R.id.edit_note);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            editText.setText(extras.getString(EXTRA_NOTES_TEXT));
        }

        // Passing true makes the EditText create its input-extras bundle if it has none, so both
        // emoji flags reach input methods that read them.
        Bundle options = editText.getInputExtras(true);
        if (options != null) {
            options.putBoolean(KEY_ALLOW_EMOJI, false);
            options.putBoolean(KEY_ALLOW_DECO_EMOJI, false);
        }

        // Focus comes first so the forced keyboard attaches to this field.
        editText.requestFocus();
        showSoftInput(editText, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only when the activity is really closing, for example after
        // apply() or cancel; other pauses leave it alone.
        if (isFinishing()) {
            EditText editText = (EditText) findViewById(R.id.edit_note);
            showSoftInput(editText, false);
        }
    }

    @Override
    protected void apply() {
        Dog.d("  UI").pet();
        EditText editText = (EditText) findViewById(R.id.edit_note);
        String str = editText.getText().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The text goes back under the same key it was read from, so the caller reads input and
        // result the same way.
        bundle.putString(EXTRA_NOTES_TEXT, str);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
