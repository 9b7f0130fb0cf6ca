/*
 * onCreate shows the version name read from the package manager for this app's own package,
 * formatted by the about_version string; onResume reports the screen to Firebase Analytics on each
 * resume.
 */
package com.evdavia.app.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;

/**
 * About screen: the app name and its installed version.
 */
public class AboutActivity extends BaseEvdaviaActivity {

    private static final String SCREEN_NAME = "About screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar().withBackAction();
        setTitle(R.string.about);

        TextView versionView = findViewById(R.id.about_version);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsUtil.with(this)
                .setScreenName(SCREEN_NAME)
                .sendSelectContent();
    }
}
