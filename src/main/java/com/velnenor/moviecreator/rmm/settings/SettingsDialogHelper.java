/*
 * Shows a terms-of-use dialog through DialogManager under a tag made of the helper's tag plus a
 * fixed suffix. Before showing, any dialog with that tag is dismissed, so only one copy is open,
 * and results go to the listener held by the base helper. The nested fragment keeps the
 * pre-installed flag in its arguments and builds an AlertDialog from a scrolling layout. It fills
 * in the linked terms text only when the app is not pre-installed, and it hides the layout's
 * checkbox.
 */
package com.velnenor.moviecreator.rmm.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.ui.dialog.DialogHelperBase;
import com.velnenor.utility.app.dialog.BaseDialogFragment;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;

public class SettingsDialogHelper extends DialogHelperBase {

    /**
     * Appended to mTag, so each helper instance gets its own dialog tag.
     */
    private static final String TERMS_AND_CONDITIONS_DIALOG = ":terms_and_conditions_dialog";

    public SettingsDialogHelper(Context context, FragmentManager manager, String tag) {
        super(context, manager, tag);
    }

    @Override
    public void setOnDialogResultListener(OnDialogResultListener l) {
        super.setOnDialogResultListener(l);
    }

    @Override
    protected void dismissAllSnackbar() {
    }

    @Override
    public void dismissAllDialogs() {
        // Just dismiss All possible dialogs
        String dialogTag = mTag + TERMS_AND_CONDITIONS_DIALOG;
        // Uses the same tag that showTermsAndConditionsDialog shows under, so an open terms dialog
        // from this helper is closed.
        DialogManager.from(mManager).dismissDialog(dialogTag);
    }

    /**
     * Show TermsAndConditionsDialog.
     *
     * @param isPreInstalled
     *            is preInstalled
     * @return the dialog which to be shown
     */
    public BaseDialogFragment showTermsAndConditionsDialog(boolean isPreInstalled) {
        // Removes an earlier terms dialog first, so repeated calls do not stack duplicates under
        // one tag.
        dismissAllDialogs();

        BaseDialogFragment dialog = TermsAndConditionsDialogFragment.create(isPreInstalled);
        String dialogTag = mTag + TERMS_AND_CONDITIONS_DIALOG;
        DialogManager manager = DialogManager.from(mManager);
        // The listener is set before showing, so the result reaches the helper's listener.
        manager.setOnDialogResultListener(mListener);
        manager.showDialogForResult(dialog, dialogTag);
        return dialog;
    }

    /**
     * BaseDialogFragment class for the TermsAndConditionsDialog.
     */
    public static class TermsAndConditionsDialogFragment extends BaseDialogFragment {

        private static final String ARG_IS_PRE_INSTALLED = "is_pre_installed";

        public static BaseDialogFragment create(boolean isPreInstalled) {
            Bundle args = new Bundle();
            // The flag goes into the arguments bundle, so it is still there when the framework
            // recreates the fragment.
            args.putBoolean(ARG_IS_PRE_INSTALLED, isPreInstalled);
            BaseDialogFragment dialog = new TermsAndConditionsDialogFragment();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            ScrollView legalDisclaimerScrollview = (ScrollView)
                ((LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.legal_disclaimer_scrollview, null);

            // A missing argument is treated as not pre-installed.
            boolean isPreInstalled = getArguments().getBoolean(ARG_IS_PRE_INSTALLED, false);

            // When pre-installed, the text view keeps whatever text the layout gives it.
            if (!isPreInstalled) {
                String text = getActivity().getString(R.string.movie_creator2_strings_term_of_use_txt,
                        getString(R.string.movie_creator2_term_of_use_url_txt));
                TextView termsAndConditionsView = (TextView) legalDisclaimerScrollview
                    .findViewById(R.id.textView2);
                // From Android N, fromHtml takes a mode flag; the legacy mode matches the
                // single-argument call used on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    termsAndConditionsView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    termsAndConditionsView.setText(Html.fromHtml(text));
                }
                // Without this movement method, links in the HTML text would show but could not be
                // tapped.
                termsAndConditionsView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            CheckBox checkBox = (CheckBox) legalDisclaimerScrollview.findViewById(R.id.chkbox);
            checkBox.setVisibility(View.GONE);

            builder.setView(legalDisclaimerScrollview);
            builder.setTitle(R.string.movie_creator2_strings_dialog_title_term_of_use_txt);
            //Set OK button for dismiss dialog
            builder.setPositiveButton(android.R.string.ok, null);
            return builder.create();
        }
    }
}
