package com.obrara.footballpackage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PRIMARY = "com.obrara.football";

    /** Installs a package with one launcher activity, as the device's package manager would show it. */
    static void install(String packageName, String versionName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Starts this app as Android's launcher does: through its own launch intent. */
    static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void launchOpensPrimaryAppAndFinishes() {
        install(PRIMARY, "2.4");
        MainActivity activity = launch().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRIMARY, started.getComponent().getPackageName());
        assertEquals("com.obrara.footballpackage", started.getStringExtra("fromPackage"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWithNothingInstalledStaysAndOffersInstall() {
        MainActivity activity = launch().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("Install Football", ((Button) activity.findViewById(R.id.installButton)).getText().toString());
        assertEquals("Install Football Free", ((Button) activity.findViewById(R.id.installButtonSecondary)).getText().toString());
        assertEquals(activity.getString(R.string.need_install_or, "Football", "Football Free"),
                ((TextView) activity.findViewById(R.id.help_description)).getText().toString());
    }
}
