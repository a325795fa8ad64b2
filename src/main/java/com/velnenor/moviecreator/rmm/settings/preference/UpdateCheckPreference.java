/*
 * Settings row that shows the app's version as its title. When GtmUtils reports a newer version,
 * it also shows a summary and an update button. onCreateView wraps the default preference view in
 * a vertical LinearLayout and adds the inflated button row only when the newer-version checks
 * pass. Button clicks are forwarded to the listener given to setOnButtonPreferenceListener.
 */
package com.velnenor.moviecreator.rmm.settings.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.util.GtmUtils;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

public class UpdateCheckPreference extends Preference {
    private UpdateButtonClickListener mUpdateButtonClickListener;
    private Button mUpdateButton;
    LinearLayout mUpdateCheckPreference;

    public UpdateCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout updateButtonParent = (LinearLayout) inflater.inflate(
                R.layout.settings_update_checker_layout, parent, false);
        mUpdateButton = (Button) updateButtonParent.findViewById(R.id.preference_auth_button);
        if (mUpdateButton != null) {
            mUpdateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // setOnButtonPreferenceListener must have been called before the button is
                    // clicked, because the listener is called without a null check.
                    mUpdateButtonClickListener.onButtonClick();

                }
            });
            mUpdateButton.setFocusable(false);
            mUpdateButton.setClickable(true);
            mUpdateButton.setGravity(Gravity.CENTER);
        }

        String myVersionName = SystemUtil.getAppVersionName(getContext());
        String newestVersionName = GtmUtils.getVersionName();
        int myVersionCode = SystemUtil.getAppVersionCode(getContext());
        // The reported version code must be a decimal integer string, or parseInt throws.
        int newestVersionCode = Integer.parseInt(GtmUtils.getVersionCode());
        Resources res = getContext().getResources();
        // Left-to-right mark keeps the version number readable in RTL locales
        String mineVersion = res
                .getString(R.string.movie_creator2_strings_settings_app_version_txt,
                        "\u200e" + myVersionName);
        setTitle(mineVersion);
        // A new wrapper is built on each call, holding the default view first and the button row
        // below it.
        mUpdateCheckPreference = new LinearLayout(getContext());
        mUpdateCheckPreference.setOrientation(LinearLayout.VERTICAL);
        mUpdateCheckPreference.addView(view);
        // A version code of 0 on either side counts as unknown, and the button is never shown
        // where CTA is supported.
        if (newestVersionCode == 0 || myVersionCode == 0 || SystemUtil.isCtaSupported(getContext())) {
            return mUpdateCheckPreference;
        }
        // With installed code 120 and reported 121 plus a non-empty name, the button is shown;
        // with 121 and 121, only the version title appears.
        if ((newestVersionCode <= myVersionCode) || newestVersionName == null
                || newestVersionName.isEmpty()) {
            return mUpdateCheckPreference;
        }
        setSummary(res.getString(R.string.movie_creator2_strings_settings_new_version_available_txt));
        // The row was inflated with parent but not attached, so it carries layout params made for
        // that parent; these are widened to full width.
        ViewGroup.LayoutParams updateButtonLP = updateButtonParent.getLayoutParams();
        updateButtonLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        updateButtonParent.setGravity(Gravity.CENTER);
        mUpdateCheckPreference.addView(updateButtonParent, updateButtonLP);
        return mUpdateCheckPreference;
    }

    public interface UpdateButtonClickListener {
        void onButtonClick();
    }

    public void setOnButtonPreferenceListener(UpdateButtonClickListener updateButtonClickListener) {
        mUpdateButtonClickListener = updateButtonClickListener;
    }
}
