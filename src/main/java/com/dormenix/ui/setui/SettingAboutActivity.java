/*
 * Shows the about screen: onCreate inflates the layout, sets the title and fills the version text
 * view with the versionName that PackageManager reports for this app's own package.
 */
package com.dormenix.ui.setui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.rt_ufo_together.R;

/**
 * This Activity Describes the App Information
 */
public class SettingAboutActivity extends AppCompatActivity {
    TextView txtTitle;
    TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtVersion = (TextView) findViewById(R.id.txt_version);
        setTitle(R.string.about);
        txtVersion.setText(getVersion());
    }

    /**
     * The app asks PackageManager about its own package, which is installed while the app runs, so
     * NameNotFoundException is treated as impossible and turned into an AssertionError rather than
     * leaving s as null.
     */
    private String getVersion() {
        PackageManager m = getPackageManager();
        String s = null;
        try {
            s = m.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError();
        }
        return s;
    }
}
