/*
 * Launcher screen that sends the user on to a required companion app, or else offers to install or
 * update it. onCreate reads the primary and optional secondary package names and display names
 * from string resources and caches the views. onResume re-checks installation and minimum version
 * each time the screen resumes. It launches the first app that passes, or sets button labels and a
 * help message for the failing case. The install buttons send the user to a store page through
 * StoreUtils, and isAmazon chooses which store.
 */
package com.obrara.packagecommon;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrara.packagecommon.utils.StoreUtils;
import com.obrara.packagecommon.utils.SystemUtils;

public class PackageMainActivity extends AppCompatActivity {
    /**
     * When true, openApp does nothing and onResume shows a debug dialog, so this screen stays up
     * even when a parent app is installed.
     */
    public static final Boolean DEBUG_NO_PARENT_APP_PACKAGE = false;
    /**
     * When true, versionSufficient reports too old for any version name that parses, which forces
     * the update path.
     */
    public static final Boolean DEBUG_UPGRADE = false;

    private TextView helpDescriptionView;
    private Button installButton;
    private Button installButtonSecondary;
    private String parentAppPackage;
    private String parentAppName;
    /**
     * An empty secondary package string means there is no secondary app, and onResume then hides
     * the secondary button.
     */
    private String parentAppPackageSecondary;
    private String parentAppNameSecondary;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        parentAppPackage = getString(R.string.parent_app_package);
        parentAppName = getString(R.string.parent_app_name);
        parentAppPackageSecondary = getString(R.string.parent_app_secondary_package);
        parentAppNameSecondary = getString(R.string.parent_app_secondary_name);

        installButton = findViewById(R.id.installButton);
        helpDescriptionView = findViewById(R.id.help_description);

        installButtonSecondary = findViewById(R.id.installButtonSecondary);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both labels are reset on every resume, so an earlier update label does not persist after
        // the user has upgraded.
        installButton.setText(getString(R.string.install_parent_app, parentAppName));

        installButtonSecondary.setText(getString(R.string.install_parent_app, parentAppNameSecondary));
        boolean hasSecondary = (parentAppPackageSecondary != null && !parentAppPackageSecondary.isEmpty());
        installButtonSecondary.setVisibility(hasSecondary?View.VISIBLE:View.GONE);


        boolean firstAppOK = false;
        boolean firstAppToUpgrade = false;

        // The primary app is preferred: if it is installed and new enough, it is launched and the
        // secondary branch is skipped.
        if (SystemUtils.isAppInstalled(this, parentAppPackage)) {
            if (versionSufficient(parentAppPackage, R.string.min_parent_app_major_version, R.string.min_parent_app_minor_version)){
                firstAppOK = true;
                openApp(parentAppPackage);
            }
            else{
                firstAppToUpgrade = true;
                installButton.setText(getString(R.string.update_parent_app, parentAppName));
            }

        }
        // The secondary app is consulted only when the primary was not launched. The help text
        // chooses between the either-or messages depending on which apps need installing and which
        // need updating.
        if (!firstAppOK && hasSecondary){
            if (SystemUtils.isAppInstalled(this, parentAppPackageSecondary)) {
                if (versionSufficient(parentAppPackageSecondary, R.string.min_parent_app_secondary_major_version, R.string.min_parent_app_secondary_minor_version)){
                    openApp(parentAppPackageSecondary);

                }
                else{
                    installButtonSecondary.setText(getString(R.string.update_parent_app, parentAppNameSecondary));
                    if(firstAppToUpgrade) helpDescriptionView.setText(getString(R.string.need_update_or, parentAppName, parentAppNameSecondary));
                    else helpDescriptionView.setText(getString(R.string.need_install_or_update));
                }
            }
            else{
                //no possible solution
                if(firstAppToUpgrade) helpDescriptionView.setText(getString(R.string.need_install_or_update));
                else helpDescriptionView.setText(getString(R.string.need_install_or, parentAppName, parentAppNameSecondary));
            }
        }
        else{
            // Reached when no secondary app is configured, or when the primary passed and openApp
            // ran, so the help text concerns only the primary.
            if(firstAppToUpgrade) helpDescriptionView.setText(getString(R.string.need_update, parentAppName));
            else helpDescriptionView.setText(getString(R.string.need_install, parentAppName));
        }

        if (DEBUG_NO_PARENT_APP_PACKAGE) {
            debugAlert("DEBUG DEBUG_NO_PARENT_APP_PACKAGE");
        }
    }

    /**
     * Compares only the first two dot-separated parts of the installed versionName with major and
     * minor minimums read from resources. The minor part is checked only when the majors are
     * equal. With a minimum of 2.3, version 2.5 passes, 2.1 fails, 3.0 passes and 1.9 fails, and a
     * single-part name like 3 passes on its major alone. Any exception, such as a missing package
     * or a non-numeric part, leaves the result false.
     */
    private boolean versionSufficient(String parentAppPackage, @StringRes int minMajorVersion, @StringRes int minMinorVersion ){
        boolean res = false;
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(parentAppPackage, 0);
            String[] parts = info.versionName.split("\\.");
            if (parts.length > 0) {
                if(Integer.parseInt(parts[0])>=Integer.parseInt(getString(minMajorVersion))){
                    if(parts.length>1&& Integer.parseInt(parts[0])==Integer.parseInt(getString(minMajorVersion))){
                        if(Integer.parseInt(parts[1])<Integer.parseInt(getString(minMinorVersion))){
                            res = false;
                        }
                        else res = true;
                    }
                    else res = true;
                }
                if(DEBUG_UPGRADE) {
                    debugAlert("DEBUG DEBUG_UPGRADE");
                    res = false;
                }

            }
        }catch (Exception e) {
        }
        return res;
    }

    private void debugAlert(String s) {
        new AlertDialog.Builder(this)
                .setTitle(s)
                .setMessage("")
                .show();
    }

    public void installClick(View view) {
        // Opens the store page for the primary package; the secondary handler below does the same
        // for the secondary package.
        openAppOnMarket(parentAppPackage);

    }
    public void installSecondaryClick(View view) {
        openAppOnMarket(parentAppPackageSecondary);
    }

    private void openAppOnMarket(String packageName){
        StoreUtils.openPackageOnMarket(this, packageName, isAmazon());
    }

    private void openApp(String packageName){
        if (!DEBUG_NO_PARENT_APP_PACKAGE) {
            PackageManager manager = getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException when the package is absent; that
                // exception is swallowed, so this screen stays visible.
                Intent i = manager.getLaunchIntentForPackage(manager.getApplicationInfo(packageName, 0).packageName);
                Bundle b = new Bundle();
                // The launched app receives this app's package name under the fromPackage key.
                b.putString("fromPackage", getPackageName());
                i.putExtras(b);
                startActivity(i);
                // finish removes this screen, so going back from the parent app does not return
                // here.
                finish();
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
    }

    /**
     * Always false here; a subclass can override it to send store links to the Amazon store
     * instead.
     */
    public boolean isAmazon(){
        return false;
    }
}
