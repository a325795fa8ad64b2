/*
 * Shows a non-cancelable terms-of-use dialog and stores the user's answer in a private "legal"
 * preference store. It returns RESULT_OK or RESULT_FIRST_USER to the caller. Each onResume starts
 * CheckUserPreferenceTask, which reads the stored value off the main thread. If the value is
 * already "accepted" the activity finishes at once; otherwise displayLegalDisclaimer builds the
 * dialog from the selection bit flags in the intent extras. onPause cancels that task and
 * dismisses the dialog, so every resume rebuilds it, and isChecked carries the checkbox state
 * across recreation. The static helpers let other classes read, set or reset the stored decision
 * without starting this activity.
 */
package com.sonyericsson.legal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.MultiWindowCoverActivity;

public class LegalDisclaimerActivity extends AppCompatActivity {

    /**
     * Constants.
     */
    private static final String DISCLAIMER_KEY = "Disclamer";
    /**
     * Values stored under DISCLAIMER_KEY; "na" is also the default on reads, so a reset decision
     * and one never made look the same.
     */
    private static final String DISCLAIMER_VALUE_ACCEPTED = "accepted";
    private static final String DISCLAIMER_VALUE_DECLINED = "declined";
    private static final String DISCLAIMER_VALUE_NA = "na";
    /**
     * Returned to the caller on Decline; it equals RESULT_FIRST_USER, so it is distinct from
     * RESULT_OK and RESULT_CANCELED.
     */
    private static final int RESULT_USER_DECLINED = RESULT_FIRST_USER;
    public static final int DISCLAIMER_ACCEPTED_REQCODE = 10999082;
    private static final String LEGAL_PREFS_STORE_NAME = "legal";

    /**
     * Flags.
     */
    private static final int CUSTOM_PERSONAL_DATA_MESSAGE = 1 << 2;
    /**
     * Selection bits are OR-ed into the "disc_select" extra and use bits 0 to 4, so a valid
     * selection lies in 1..31; e.g. TERMS_OF_USE | DIAGNOSTIC_TOOLS = 1 + 16 = 17.
     */
    private static final int TERMS_OF_USE = 1 << 0;
    private static final int DIAGNOSTIC_TOOLS = 1 << 4;
    private static final int PERSONAL_DATA = 1 << 3;
    private static final int DATA_CHARGES = 1 << 1;

    /**
     * Intent extras.
     */

    private static final String DISCLAIMER_SELECTION_EXTRA = "disc_select";
    private static final String DISCLAIMER_CUSTOM_PERSONAL_DATA_TEXT_EXTRA = "personal_data";

    /**
     * Fields.
     */
    private AlertDialog alert;
    /**
     * Written by the checkbox listener and saved and restored across recreation, so a rebuilt
     * dialog can re-enable Accept.
     */
    private boolean isChecked = false;
    /**
     * Held so onPause can cancel the pending read before its onPostExecute shows a dialog or
     * finishes a paused activity.
     */
    private CheckUserPreferenceTask checkTask;

    @Override
    protected void onResume() {
        super.onResume();
        Bundle extras = getIntent().getExtras();
        // Without extras the selection is TERMS_OF_USE alone; with extras it comes only from the
        // extra, and getInt yields 0 when that key is absent.
        int selection = TERMS_OF_USE;
        String custom_personal_data_message = null;
        if (extras != null) {
            selection = extras.getInt(DISCLAIMER_SELECTION_EXTRA);
            custom_personal_data_message =
                    extras.getString(DISCLAIMER_CUSTOM_PERSONAL_DATA_TEXT_EXTRA);
        }
        checkTask = new CheckUserPreferenceTask(selection, custom_personal_data_message);
        // Runs on the thread pool rather than the default serial executor, so the read is not
        // queued behind other AsyncTasks such as StoreUserPreferenceTask.
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // onMultiWindowModeChanged covers a switch while resumed; this check covers resuming while
        // already in multi-window mode on API 24+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            MultiWindowCoverActivity.startActivity(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            MultiWindowCoverActivity.startActivity(this);
        }
    }

    private void displayLegalDisclaimer(
            Context context, int selection, String customPersonalDataMessage) {
        // Rejects 0 and any value with bits above bit 4, i.e. anything not built from the five
        // flags.
        if (selection < 1 || selection > 31) {
            throw new IllegalArgumentException();
        }
        // The checkbox and a gated Accept button apply only with PERSONAL_DATA or TERMS_OF_USE;
        // e.g. selection 16 (diagnostics only) hides the checkbox and leaves Accept enabled.
        boolean checkboxRequired = (selection & PERSONAL_DATA) !=
          0 || (selection & TERMS_OF_USE) != 0;
        // show() must run before getButton, which returns the buttons only once the dialog is
        // shown; the checkbox listener also reads this alert field.
        alert = buildAlert(context, selection, customPersonalDataMessage, checkboxRequired).show();
        if (checkboxRequired) {
            // After recreation isChecked may already be true, so the new checkbox is set to match
            // and Accept is enabled; otherwise Accept starts disabled until the box is ticked.
            if (isChecked) {

                final View chkBoxView = alert.findViewById(R.id.chkbox);
                if(chkBoxView != null){
                    ((CheckBox) chkBoxView).setChecked(isChecked);
                }
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            } else {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    /**
     * apply() writes asynchronously, so callers do not wait for disk.
     */
    private static void storeDisclaimerValue(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(LEGAL_PREFS_STORE_NAME,
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DISCLAIMER_KEY, value).apply();
    }

    public static void storeDisclaimerAccepted(Context context) {
        storeDisclaimerValue(context, DISCLAIMER_VALUE_ACCEPTED);
    }

    /**
     * Writing "na" makes both isDisclaimerAccepted and isDisclaimerDeclined return false.
     */
    public static void resetDisclaimerValue(Context context) {
        storeDisclaimerValue(context, DISCLAIMER_VALUE_NA);
    }

    /**
     * Reads through the application context, so any Context works; any value other than
     * "accepted", including a missing one, counts as not accepted.
     */
    public static boolean isDisclaimerAccepted(Context context) {
        SharedPreferences settings = context.getApplicationContext()
                .getSharedPreferences(LEGAL_PREFS_STORE_NAME, Context.MODE_PRIVATE);
        String value = settings.getString(DISCLAIMER_KEY, DISCLAIMER_VALUE_NA);
        return DISCLAIMER_VALUE_ACCEPTED.equals(value);
    }

    public static boolean isDisclaimerDeclined(Context context) {
        SharedPreferences settings = context.getApplicationContext()
                .getSharedPreferences(LEGAL_PREFS_STORE_NAME, Context.MODE_PRIVATE);
        String value = settings.getString(DISCLAIMER_KEY, DISCLAIMER_VALUE_NA);
        return DISCLAIMER_VALUE_DECLINED.equals(value);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(false) lets doInBackground finish but keeps onPostExecute from running, so no
        // dialog appears and no finish happens after pause.
        if (null != checkTask) {
            checkTask.cancel(false);
            checkTask = null;
        }
        // The dialog is dropped here and the next onResume builds a new one.
        if (null != alert) {
            alert.dismiss();
            alert = null;
        }
    }

    /**
     * Appends the diagnostic-tools text if DIAGNOSTIC_TOOLS is set, then the caller's custom text
     * if CUSTOM_PERSONAL_DATA_MESSAGE is set, and turns web URLs into link spans; with neither
     * flag the message is empty.
     */
    private SpannableString buildTextMessage(int selection, String customPersonalDataMessage) {
        // Check for flags set
        boolean addDiagnosticMsg = (selection & DIAGNOSTIC_TOOLS) != 0;
        boolean addCustomPersonalDataMessage = (selection & CUSTOM_PERSONAL_DATA_MESSAGE) != 0;
        StringBuffer buffer = new StringBuffer();
        if (addDiagnosticMsg) {
            buffer.append(getString(
                    R.string.movie_creator2_strings_dialog_body_term_of_use_diagnostic_tools_txt));
        }
        if (addCustomPersonalDataMessage)
            buffer.append(customPersonalDataMessage);

        SpannableString message = new SpannableString(buffer);
        Linkify.addLinks(message, Linkify.WEB_URLS);
        return message;
    }

    /**
     * Builds the consent paragraph shown under the main text. Only TERMS_OF_USE adds text, any
     * selection with PERSONAL_DATA throws IllegalArgumentException, and a selection with neither
     * bit gives an empty result. The text is parsed as HTML so its markup and links render.
     */
    private Spanned buildTextMessageConsent(int selection) {
        boolean carrierPrivacy = (selection & PERSONAL_DATA) != 0;
        boolean carrierTermsOfUse = (selection & TERMS_OF_USE) != 0;

        StringBuffer buffer = new StringBuffer();

        if (carrierPrivacy && carrierTermsOfUse) {
            throw new IllegalArgumentException("not supported");
        } else if (carrierPrivacy) {
            throw new IllegalArgumentException("not supported");
        } else if (carrierTermsOfUse) {
            buffer.append(getString(
                    R.string.movie_creator2_strings_dialog_body_term_of_use_consent_txt));
        }

        // Flag 0 is the legacy HTML mode, matching the one-argument form used below API 24.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(buffer.toString(), 0);
        } else {
            return Html.fromHtml(buffer.toString());
        }
    }

    /**
     * Inflates the scroll-view layout, using a throwaway FrameLayout only for layout params, fills
     * both text views with clickable links, and wires the checkbox. It returns an unshown builder
     * so the caller can show the dialog and then set the button state.
     */
    private AlertDialog.Builder buildAlert(Context context, int selection,
            String customPersonalDataMessage, boolean checkboxRequired) {
        ScrollView viewTree =
                (ScrollView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.legal_disclaimer_scrollview, new FrameLayout(context), false);
        TextView tv = (TextView) viewTree.findViewById(R.id.textView);
        tv.setText(buildTextMessage(selection, customPersonalDataMessage));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tv2 = (TextView) viewTree.findViewById(R.id.textView2);
        tv2.setText(buildTextMessageConsent(selection));
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox chkbox = (CheckBox) viewTree.findViewById(R.id.chkbox);
        if (checkboxRequired) {
            // The listener uses the alert field, which displayLegalDisclaimer sets right after
            // show() and before the user can tap.
            chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isThisChecked) {
                    isChecked = isThisChecked;
                    if (isThisChecked) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            });
        } else {
            // With the checkbox hidden, no listener is set and Accept stays enabled.
            chkbox.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(viewTree)
                .setTitle(R.string.movie_creator2_strings_dialog_title_term_of_use_txt)
                .setPositiveButton(
                        R.string.movie_creator2_strings_dialog_accept_txt,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The preference write runs in the background and finish() does
                                // not wait for it, so the caller gets the result code before the
                                // value is surely stored.
                                new StoreUserPreferenceTask(DISCLAIMER_VALUE_ACCEPTED).execute();
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        }).setNegativeButton(
                        R.string.movie_creator2_strings_dialog_decline_txt,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new StoreUserPreferenceTask(DISCLAIMER_VALUE_DECLINED).execute();
                                setResult(RESULT_USER_DECLINED, null);
                                finish();
                            }
                        }).
                setCancelable(false);
        return builder;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key "checkbox" must match the one read in onRestoreInstanceState.
        outState.putBoolean("checkbox", isChecked);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        isChecked = savedInstanceState.getBoolean("checkbox");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes one disclaimer value off the main thread through the application context rather than
     * the finishing activity.
     */
    private class StoreUserPreferenceTask extends AsyncTask<Void, Void, Void> {

        private final String mValue;

        StoreUserPreferenceTask(String value) {
            mValue = value;
        }

        @Override
        protected Void doInBackground(Void... params) {
            storeDisclaimerValue(getApplicationContext(), mValue);
            return null;
        }
    }

    /**
     * Carries the selection and custom text from onResume to the dialog once the stored decision
     * has been read.
     */
    private class CheckUserPreferenceTask extends AsyncTask<Void, Void, Boolean> {


        private int type;
        private String personalDataMessage;


        CheckUserPreferenceTask(int type, String personalDataMessage) {
            this.type = type;
            this.personalDataMessage = personalDataMessage;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return isDisclaimerAccepted(getApplicationContext());
        }

        @Override
        protected void onPostExecute(Boolean isAccepted) {
            // A null result counts as not accepted; an accepted value skips the dialog and returns
            // RESULT_OK at once.
            if (isAccepted == null || !isAccepted) {
                displayLegalDisclaimer(LegalDisclaimerActivity.this, type, personalDataMessage);
            } else {
                setResult(RESULT_OK, null);
                finish();
            }

        }
    }
}
