package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.view.ActionViewHelper;

/**
 * Base activity for text editor.
 */
public abstract class TextEditorActivity extends BaseActivity {

    /**
     * Intent extra key which indicates whether the emoji characters can be
     * accepted or not.
     */
    protected static final String KEY_ALLOW_EMOJI = "allowEmoji";

    /**
     * Intent extra key which indicates whether the
     * decorative characters can be accepted or not.
     */
    protected static final String KEY_ALLOW_DECO_EMOJI = "allowDecoEmoji";

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("  UI").ins(this).pet();
        // Runs on every resume, so the editor also closes if read-storage permission was revoked
        // while it was paused.
        if(!isReadExternalStoragePermissionGranted()) {
            finish();
        }
    }

    @Override
    public void onPause() {
        Dog.d("  UI").ins(this).pet();
        super.onPause();
    }

    /**
     * This method will be invoked when click Apply button.
     */
    protected abstract void apply();

    /**
     * Call only after setContentView with a layout that holds action_mode_toolbar; otherwise
     * findViewById returns null and this throws.
     */
    protected void setupToolbar() {
        final Toolbar actionModeToolbar = (Toolbar) findViewById(R.id.action_mode_toolbar);
        // The navigation icon discards the edit and returns RESULT_CANCELED.
        actionModeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        actionModeToolbar.inflateMenu(R.menu.action_mode_apply_menu);
        ActionViewHelper.bindAttributes(actionModeToolbar.getMenu(), R.id.action_apply);
        actionModeToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false for other items lets the toolbar hand them on to other handlers.
                switch (menuItem.getItemId()) {
                    case R.id.action_apply:
                        apply();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Show or hide a soft keyboard.
     *
     * @param view The view that receives the soft input.
     * @param show <b>True</b> to show a soft keyboard, <b>false</b> to hide.
     */
    protected void showSoftInput(final EditText view, final boolean show) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void cancel() {
        Dog.d("  UI").ins(this).pet();
        // The result data is an empty intent, not null.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
