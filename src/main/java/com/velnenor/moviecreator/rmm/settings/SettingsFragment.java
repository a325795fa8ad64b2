/*
 * Runs the settings screen. onCreate loads the preference XML, binds the notification,
 * auto-creation and export preferences to the default shared preferences, and removes rows that do
 * not apply to this install. Each change listener returns false and applies the new value itself;
 * the two switches also report their changes as events through IddManager. Dialogs go through a
 * DialogManager obtained in onActivityCreated, and their results come back to onDialogResult. The
 * update button opens the app's store page, guarded by a flag that onActivityResult clears.
 */
package com.velnenor.moviecreator.rmm.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.velnenor.moviecreator.rmm.MCConstants;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.ChangeSettingEvent;
import com.velnenor.moviecreator.rmm.ui.DialogFactory;
import com.velnenor.moviecreator.rmm.util.ActionApplicationDetailsSettingsUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.dialog.BaseDialogFragment;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;

/**
 * Fragment class for settings.
 */
public class SettingsFragment extends PreferenceFragment implements OnDialogResultListener {

    /**
     * Request key that routes the background-restriction dialog's result to its case in
     * onDialogResult.
     */
    private static final String REQUEST_CONFIRM_AUTO_CREATE_RESTRICTION = "CONFIRM_AUTO_CREATE_RESTRICTION";
    private static final String KEY_SOFTWARE_LIC = "software_license";
    private static final String KEY_TERM_OF_USE = "term_of_use";
    private static final String KEY_UPDATE_CHECKER = "update_checker";

    private Context mContext;
    /**
     * True when the codec can export at full-HD size; this decides which set of export entries the
     * list offers.
     */
    private boolean mIsHighSpec;
    private DialogManager mDialogManager;
    /**
     * Set while the store page is being opened, so repeated taps start only one activity; cleared
     * in onActivityResult.
     */
    private boolean mIsUpdateButtonClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mIsHighSpec = CodecCapabilitiesManager.getCodecCapabilities()
                .hasExportCapability(MCConstants.VIDEO_WIDTH_FULL_HD, MCConstants.VIDEO_HEIGHT_FULL_HD);

        addPreferencesFromResource(R.xml.settings);

        setupNotifySwitch();
        setupAutoCreationSwitch();
        setupExportSettingsList();

        // A pre-installed copy never shows the terms-of-use row.
        if (SystemUtil.isThisAppPreInstalled(mContext)) {
            Preference licPref = findPreference(KEY_TERM_OF_USE);
            getPreferenceScreen().removePreference(licPref);
        }

        initVersionCheckPreference();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host activity to be SettingsActivity. mDialogManager stays null
        // until this runs, and both the terms-of-use click and the auto-create listener rely on
        // it.
        mDialogManager = DialogManager.from(((SettingsActivity)getActivity()).getSupportFragmentManager());
        mDialogManager.setOnDialogResultListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference preference) {
        if (KEY_SOFTWARE_LIC.equals(preference.getKey())) {
            startActivity(SoftwareLicenseActivity.createIntent(mContext));
            return true;
        }
        if (KEY_TERM_OF_USE.equals(preference.getKey())) {
            boolean isPreInstalled = SystemUtil.isThisAppPreInstalled(mContext);
            BaseDialogFragment fragment =
                    SettingsDialogFactory.createTermsAndConditionsDialog(isPreInstalled);
            mDialogManager.showDialog(fragment, "terms_and_conditions");
            return true;
        }
        // Any other key falls through to the framework's default handling.
        return super.onPreferenceTreeClick(prefScreen, preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored, so the return of any started activity
        // re-enables the update button.
        mIsUpdateButtonClicked = false;
    }

    private void setupNotifySwitch() {
        SwitchPreference notifyPreference = (SwitchPreference) findPreference("notify");
        if (notifyPreference != null) {
            SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // When nothing has been stored yet, the switch starts on.
            boolean notifyChecked = defaultSharedPrefs.getBoolean("notify", true);
            notifyPreference.setChecked(notifyChecked);
            notifyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (preference instanceof SwitchPreference && newValue instanceof Boolean) {
                        Boolean notifyChecked = (Boolean) newValue;

                        setEventNotifySetting(notifyChecked);

                        SwitchPreference notifyPreference = (SwitchPreference) preference;
                        notifyPreference.setChecked(notifyChecked);
                    }
                    // Returning false stops the framework from applying the change itself; the
                    // setChecked call above is what actually moves the switch.
                    return false;
                }
            });
        }
    }

    private void setupAutoCreationSwitch() {
        SwitchPreference autoCreatePreference = (SwitchPreference) findPreference("auto_create");
        if (autoCreatePreference != null) {
            SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean autoCreateChecked = defaultSharedPrefs.getBoolean("auto_create", true);
            autoCreatePreference.setChecked(autoCreateChecked);
            autoCreatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (preference instanceof SwitchPreference && newValue instanceof Boolean) {
                        Boolean autoCreatePrefChecked = (Boolean) newValue;

                        // The background-restriction check runs only when the switch is turned on;
                        // turning it off never shows the dialog.
                        if (autoCreatePrefChecked) {
                            if (SystemUtil.isBackgroundRestricted(mContext)) {
                                mDialogManager.showDialogForResult(
                                        DialogFactory.pauseAutoCreatingDialog(mContext, false),
                                        REQUEST_CONFIRM_AUTO_CREATE_RESTRICTION);
                            }
                        }

                        // The switch is updated and the event is sent whether or not the dialog is
                        // later confirmed. The dialog's answer only decides, in onDialogResult,
                        // whether the app details screen opens.
                        setEventAutoCreationSetting(autoCreatePrefChecked);

                        SwitchPreference autoCreatePreference = (SwitchPreference) preference;
                        autoCreatePreference.setChecked(autoCreatePrefChecked);
                    }
                    return false;
                }
            });
        }
    }

    private void setEventNotifySetting(boolean enabled) {
        IddManager.getInstance().sendEvent(
                new ChangeSettingEvent().key("NOTIFICATION").enabled(enabled));
    }

    private void setEventAutoCreationSetting(boolean enabled) {
        IddManager.getInstance().sendEvent(
                new ChangeSettingEvent().key("AUTO_CREATION").enabled(enabled));
    }

    private void setupExportSettingsList() {
        ListPreference exportListPreference = (ListPreference) findPreference(SettingsUtil.PREF_KEY_SETTINGS_EXPORT);
        if (exportListPreference != null) {
            // Without full-HD export capability the mid-spec entry arrays are used; otherwise the
            // full arrays are used.
            if (!mIsHighSpec) {
                exportListPreference.setEntries(R.array.settings_export_entries_mid_spec);
                exportListPreference.setEntryValues(R.array.settings_export_entryValues_mid_spec);
            } else {
                exportListPreference.setEntries(R.array.settings_export_entries);
                exportListPreference.setEntryValues(R.array.settings_export_entryValues);
            }
            // The stored value selects the current entry, and the summary shows that entry's
            // label. If the value is not among the current entry values, getEntry returns null and
            // the summary is cleared.
            String storedList = SettingsUtil.getSettingsExport(mContext);
            exportListPreference.setValue(storedList);
            exportListPreference.setSummary(exportListPreference.getEntry());

            exportListPreference
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (preference instanceof ListPreference) {
                                String changeValue = (String) newValue;
                                setExportSettingsValue((ListPreference) preference, changeValue);
                            }
                            // As with the switches, returning false leaves setExportSettingsValue
                            // to apply the choice.
                            return false;
                        }
                    });
        }
    }

    private void setExportSettingsValue(ListPreference preference, String newValue) {
        // The value is set before getEntry is read, so the summary shows the label of the new
        // choice rather than the old one.
        preference.setValue(newValue);
        preference.setSummary(preference.getEntry());
    }

    private void initVersionCheckPreference() {
        UpdateCheckPreference updateCheckPreference = (UpdateCheckPreference) findPreference(KEY_UPDATE_CHECKER);
        if (updateCheckPreference != null) {
            String versionName = SystemUtil.getAppVersionName(mContext);
            updateCheckPreference.setOnButtonPreferenceListener(mButtonPreferenceListener);
            // The listener is attached first, but when no version name can be read the whole row
            // is removed from the screen.
            if (versionName == null || versionName.isEmpty()) {
                PreferenceScreen prefScreen = getPreferenceScreen();
                prefScreen.removePreference(updateCheckPreference);
            }
        }
    }

    private final UpdateCheckPreference.UpdateButtonClickListener mButtonPreferenceListener =
            new UpdateCheckPreference.UpdateButtonClickListener() {
        @Override
        public void onButtonClick() {
            // Later taps are ignored until onActivityResult resets the flag.
            if (!mIsUpdateButtonClicked) {
                mIsUpdateButtonClicked = true;
                String url = "https://play.google.com/store/apps/details?id=com.velnenor.moviecreator.rmm";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting the activity for a result sends its return through onActivityResult,
                // which clears the flag; request code 0 is never checked.
                startActivityForResult(i, 0);
            }
        }
    };

    @Override
    public void onDialogResult(String s, int i, Intent intent) {
        // Results for any other request key are ignored.
        switch (s) {
            case REQUEST_CONFIRM_AUTO_CREATE_RESTRICTION:
                // Only the positive button opens the system app details screen for this package;
                // any other button does nothing further.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    mContext.startActivity(
                            ActionApplicationDetailsSettingsUtil.createAppInfoViewIntent(mContext.getPackageName()));
                }
                break;
        }
    }

}
