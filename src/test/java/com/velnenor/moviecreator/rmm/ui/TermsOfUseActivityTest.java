/*
 * Checks the terms-of-use screen's buttons and link. Agreeing stores the disclaimer and opens the
 * list, declining finishes without storing or starting anything, and the terms link starts a view
 * intent for the terms page's url.
 */
package com.velnenor.moviecreator.rmm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Activity start(Intent intent) {
        // Runs the full setup for each test, so the buttons and text are laid out before they are
        // used.
        return Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
    }

    @Test
    public void acceptingStoresTheDisclaimerAndOpensTheList() {
        Activity activity = start(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.term_agree_button).performClick();

        assertTrue(LegalDisclaimerActivity.isDisclaimerAccepted(mContext));
        // Agreeing writes "accepted" under this key in the "legal" preferences.
        assertEquals("accepted", mContext.getSharedPreferences("legal", Context.MODE_PRIVATE)
                .getString("Disclamer", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightListActivity.class.getName(), started.getComponent().getClassName());
        // The list is started with SINGLE_TOP only, and the terms screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningLeavesTheTermsUnacceptedAndOpensNothing() {
        Activity activity = start(new Intent(Intent.ACTION_MAIN));

        activity.findViewById(R.id.term_no_thanks_button).performClick();

        assertTrue(activity.isFinishing());
        // Nothing is started and the disclaimer stays unaccepted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(LegalDisclaimerActivity.isDisclaimerAccepted(mContext));
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        Activity activity = start(new Intent(Intent.ACTION_MAIN));
        TextView description = activity.findViewById(R.id.highlight_list_welcome_description);
        // The link is a URLSpan inside the description text.
        URLSpan[] links = ((Spanned) description.getText())
                .getSpans(0, description.getText().length(), URLSpan.class);

        // Clicking the first span starts a view intent whose data is the terms url string
        // resource.
        links[0].onClick(description);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.movie_creator2_term_of_use_url_txt)),
                view.getData());
    }
}
