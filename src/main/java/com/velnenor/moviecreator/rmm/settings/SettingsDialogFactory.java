/*
 * Builds the terms-of-use dialog for the settings screen. A static factory puts the pre-installed
 * flag into the fragment's arguments, and the nested dialog fragment reads that flag back when it
 * builds an AlertDialog around an inflated scrolling layout. Because the flag lives in the
 * arguments rather than a field, it can be read again when the framework recreates the fragment.
 */
package com.velnenor.moviecreator.rmm.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.utility.app.dialog.BaseDialogFragment;

/**
 * Factory class for dialogs in the settings fragment.
 */
public class SettingsDialogFactory {

    /**
     * Creates a dialog to show the Terms of use/End user Licence Agreement.
     * @param isPreInstalled if the pre-installed version is used.
     * @return a {@link BaseDialogFragment}
     */
    static BaseDialogFragment createTermsAndConditionsDialog(boolean isPreInstalled) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean(TermsAndConditionsDialogFragment.ARG_IS_PRE_INSTALLED, isPreInstalled);

        BaseDialogFragment fragment = new TermsAndConditionsDialogFragment();
        // The arguments must be attached before the fragment is shown, because onCreateDialog
        // reads them.
        fragment.setArguments(fragmentArgs);

        return fragment;
    }

    /**
     * Must stay public and static with a no-argument constructor so the framework can recreate it,
     * which is why all input arrives through arguments.
     */
    public static class TermsAndConditionsDialogFragment extends BaseDialogFragment {
        private static final String ARG_IS_PRE_INSTALLED = "is_pre_installed";

        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final ScrollView dialogView = (ScrollView)((LayoutInflater) builder.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.legal_disclaimer_scrollview, null);

            // If the flag is missing it defaults to false, which takes the branch that fills in
            // the linked terms text.
            boolean isPreInstalled = getArguments().getBoolean(ARG_IS_PRE_INSTALLED, false);

            // Only the non-pre-installed case replaces textView2's text; otherwise the view keeps
            // whatever text the layout defines.
            if (!isPreInstalled) {
                String message = getActivity().getString(
                        R.string.movie_creator2_strings_term_of_use_txt, getString(R.string.movie_creator2_term_of_use_url_txt));
                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                // The mode-taking Html.fromHtml exists from API 24 (N) onward; older releases use
                // the single-argument form, which gives the same legacy parsing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView.setText(Html.fromHtml(message));
                }
                // Without LinkMovementMethod the link spans would still be drawn but would not
                // respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            final CheckBox chkbox = (CheckBox) dialogView.findViewById(R.id.chkbox);
            // The layout includes a checkbox that this dialog does not use, so it is hidden and
            // takes no space.
            chkbox.setVisibility(View.GONE);

            builder.setView(dialogView);
            builder.setTitle(R.string.movie_creator2_strings_dialog_title_term_of_use_txt);
            // With a null listener, OK only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null);

            return builder.create();
        }

    }

}
