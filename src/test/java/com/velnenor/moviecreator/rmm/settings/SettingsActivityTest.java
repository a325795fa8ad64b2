/*
 * Opens SettingsActivity after Device.prepare() and takes the PreferenceFragment it places in
 * android.R.id.content. row() finds a preference's row in the fragment's list by key, builds it
 * and clicks it, so the tests act as a tap would. They check the stored switch value and the JSON
 * event logged under the tag "Idd", that two taps on the update button start a single view intent,
 * and that the helper's terms dialog carries one link to the terms url.
 */
package com.velnenor.moviecreator.rmm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.Device;
import com.velnenor.moviecreator.rmm.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Activity mActivity;
    private PreferenceFragment mFragment;

    @Before
    public void openSettings() {
        Device.prepare();
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment lives in the framework FragmentManager, not the support one.
        mFragment = (PreferenceFragment) mActivity.getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** The row of the preference with the key, as the list shows it. */
    private View row(String key) {
        ListView list = mFragment.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter can hold items that are not preferences, so each is type-checked before
            // its key is read.
            if (adapter.getItem(i) instanceof Preference
                    && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // A null convertView builds a fresh row; performItemClick then runs the list's
                // click path, so calling row() always clicks the preference.
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                return row;
            }
        }
        // A key with no row fails the test rather than returning null.
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void switchingNotificationsOffIsStoredAndLogged() throws Exception {
        SwitchPreference notify = (SwitchPreference) mFragment.findPreference("notify");
        // The switch starts checked before the tap.
        assertTrue(notify.isChecked());

        row("notify");

        assertFalse(notify.isChecked());
        // The default of true means this passes only if false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean("notify", true));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Idd");
        String logged = logs.get(logs.size() - 1).msg;
        // The logged message carries text before the JSON, so parsing starts at its first brace.
        JSONObject event = new JSONObject(logged.substring(logged.indexOf('{')));
        assertEquals("CHANGE_SETTING", event.getString("event_name"));
        assertEquals("NOTIFICATION", event.getString("key"));
        assertFalse(event.getBoolean("value"));
    }

    @Test
    public void theUpdateButtonOpensTheStorePageOnce() {
        // row() has already clicked the row itself; this is the button inside it.
        View update = row("update_checker").findViewById(R.id.preference_auth_button);

        update.performClick();
        update.performClick();

        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is picked by the query parameter id, which equals the app's package name.
        assertEquals("com.velnenor.moviecreator.rmm", store.getData().getQueryParameter("id"));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void theTermsDialogOfTheHelperLinksToTheTerms() {
        new SettingsDialogHelper(mActivity,
                ((AppCompatActivity) mActivity).getSupportFragmentManager(), "settings")
                .showTermsAndConditionsDialog(false);
        // Runs pending main-thread work so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TextView terms = ShadowDialog.getLatestDialog().findViewById(R.id.textView2);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(),
                URLSpan.class);
        // Exactly one link span over the whole text.
        assertEquals(1, links.length);
        assertEquals(mActivity.getString(R.string.movie_creator2_term_of_use_url_txt),
                links[0].getURL());
    }
}
