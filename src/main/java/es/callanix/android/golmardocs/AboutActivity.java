/*
 * Fills the about screen's two text views from the package manager: the app's label and, through
 * the about_version string, its version name.
 */
package es.callanix.android.golmardocs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tv_about_app_name = (TextView) findViewById(R.id.tv_about_app_name);
        TextView tv_about_version = (TextView) findViewById(R.id.tv_about_version);

        PackageManager pm = getPackageManager();
        tv_about_app_name.setText(getApplicationInfo().loadLabel(pm));
        try {
            // Flags 0 ask for the basic package info, which includes versionName.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            tv_about_version.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
