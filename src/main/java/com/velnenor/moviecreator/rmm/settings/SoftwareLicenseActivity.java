package com.velnenor.moviecreator.rmm.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;

/**
 * Shows the licences of the open source software that the app uses.
 */
public class SoftwareLicenseActivity extends BaseActivity {

    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, SoftwareLicenseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_license);
    }
}
