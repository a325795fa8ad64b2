package com.velnenor.moviecreator.rmm.settings;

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
import com.velnenor.moviecreator.rmm.util.SystemUtil;

/**
 * Settings class to show app version name and open browser which points PlayStore.
 */
public class UpdateCheckPreference extends Preference {

    /**
     * Must be set before the button can be tapped, since the click handler calls it without a null
     * check.
     */
    private UpdateButtonClickListener mUpdateButtonClickListener;

    /**
     * Set a listener for {@link UpdateCheckPreference} to listen for clicks on the update button.
     *
     * @param updateButtonListener The listener to call back
     */
    public void setOnButtonPreferenceListener(UpdateButtonClickListener updateButtonListener) {
        mUpdateButtonClickListener = updateButtonListener;
    }

    /**
     * Listener interface for events with the update button.
     */
    public interface UpdateButtonClickListener {

        /**
         * Called when update button is clicked.
         */
        void onButtonClick();
    }

    /**
     * The two-argument constructor is the one used when the preference is inflated from XML.
     */
    public UpdateCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View pref = super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent for layout params but not attached (false).
        LinearLayout buttonLayout = (LinearLayout) inflater.inflate(
                R.layout.settings_update_checker_layout, parent, false);

        // Button to open browser and check new version
        Button button = (Button) buttonLayout.findViewById(R.id.preference_auth_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUpdateButtonClickListener.onButtonClick();
                }
            });
            // Keeping the button non-focusable stops it from taking focus away from the list row,
            // so row clicks still reach the preference.
            button.setFocusable(false);
            button.setClickable(true);
            button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // app version
        String versionName = SystemUtil.getAppVersionName(getContext());
        Resources resource = getContext().getResources();
        // The version name is first put into the prefix string, and that result fills the app
        // version string. The title is rebuilt each time the view is created.
        String versionStr = resource.getString(R.string.movie_creator2_strings_settings_app_version_txt,
                resource.getString(R.string.version_code_prefix, versionName));
        setTitle(versionStr);

        // Wrap the base view in a vertical layout
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The framework's own preference row comes first in the vertical wrapper returned here,
        // the update button below it.
        linearLayout.addView(pref);
        linearLayout.addView(buttonLayout);

        return linearLayout;
    }

}
