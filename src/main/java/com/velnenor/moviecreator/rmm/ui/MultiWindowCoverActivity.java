/*
 * Shows a notice, naming the app, that multi-window mode is not supported. It stays up only while
 * the activity is in multi-window mode. It closes itself on resume or when multi-window ends, and
 * it ignores finish requests while still in that mode.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;

@TargetApi(Build.VERSION_CODES.N)
public class MultiWindowCoverActivity extends AppCompatActivity {

    public static void startActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, MultiWindowCoverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        fromActivity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").pet();
        setContentView(R.layout.activity_multiwindow_cover);
        TextView txt = (TextView) findViewById(R.id.text);
        txt.setText(getString(R.string.movie_creator2_strings_multi_window_not_support_txt,
                getString(R.string.movie_creator_strings_application_name_txt)));
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Dog.d("  UI").pet();
        if (!isInMultiWindowMode) {
            // Calls the superclass directly, bypassing the guarded finish override.
            super.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Dog.d("  UI").pet();
        // Resuming outside multi-window leaves the cover nothing to cover, so it closes.
        if (!isInMultiWindowMode()) {
                super.finish();
        }
    }

    @Override
    public void finish() {
        Dog.d("  UI").pet();
        // While in multi-window, finish calls such as the one from the back key are dropped, so
        // the cover stays up.
        if (!isInMultiWindowMode()) {
                super.finish();
        }
    }
}
