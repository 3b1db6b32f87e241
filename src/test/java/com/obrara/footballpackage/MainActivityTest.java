/*
 * Tests, under Robolectric, an activity that opens an installed football app when its version is
 * new enough and otherwise stays open with install or update buttons that lead to store pages.
 * Each test first registers packages and intent filters in the shadow package manager. It then
 * starts the activity through the app's real launch intent and checks the next started intent,
 * whether the activity is finishing, and the texts on screen. Packages installed after launch are
 * only seen once the activity pauses and resumes.
 */
package com.obrara.footballpackage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.obrara.packagecommon.utils.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The expected texts label PRIMARY as "Football" and SECONDARY as "Football Free".
     */
    private static final String PRIMARY = "com.obrara.football";
    private static final String SECONDARY = "com.obrara.footballfree";

    /** The Amazon build: a subclass whose isAmazon() is true. */
    public static class AmazonActivity extends MainActivity {
        @Override
        public boolean isAmazon() {
            return true;
        }
    }

    /**
     * Robolectric builds a fresh application for each test, so packages and filters added here
     * last only for the current test.
     */
    static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    static void addActivity(String packageName, IntentFilter filter) {
        // The component name is derived from the package, e.g. "com.obrara.football.Main"; the
        // if-not-present add lets a package be reinstalled repeatedly without duplicating its
        // component.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packageManager().addActivityIfNotPresent(activity);
        packageManager().addIntentFilterForActivity(activity, filter);
    }

    /** Installs a package with one launcher activity, as the device's package manager would show it. */
    static void install(String packageName, String versionName) {
        // The version test reinstalls PRIMARY on each loop pass with a different versionName,
        // relying on a same-named install to replace the earlier entry.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        packageManager().installPackage(info);
        // MAIN plus LAUNCHER gives the package a launch intent, as a real installed app would
        // have.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(packageName, filter);
    }

    /** Adds an app that views URLs of this scheme: a store app or a browser. */
    static void handle(String scheme) {
        // Implicit activity starts only match filters with CATEGORY_DEFAULT; the handler is
        // registered under a package such as "viewer.https".
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        addActivity("viewer." + scheme, filter);
    }

    /** Starts this app as Android's launcher does: through its own launch intent. */
    static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest's launcher entry is MainActivity, so every test drives the real
        // entry point.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume, so any redirect at startup has already
        // happened when the test inspects the activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static Intent started(Activity activity) {
        // Each call removes the intent it returns, so consecutive calls see successive starts and
        // null when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertOpened(String packageName, Activity activity) {
        Intent started = started(activity);
        assertEquals(packageName, started.getComponent().getPackageName());
        // The started app receives this app's own package name in the "fromPackage" extra.
        assertEquals("com.obrara.footballpackage", started.getStringExtra("fromPackage"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchOpensPrimaryAppAndFinishes() {
        install(PRIMARY, "2.4");
        assertOpened(PRIMARY, launch().get());
    }

    @Test
    public void opensSecondaryAppWhenPrimaryIsTooOld() {
        // PRIMARY at 2.3 is too old but SECONDARY at 1.2 qualifies, so SECONDARY is the one
        // opened.
        install(PRIMARY, "2.3");
        install(SECONDARY, "1.2");
        assertOpened(SECONDARY, launch().get());
    }

    @Test
    public void launchWithNothingInstalledStaysAndOffersInstall() {
        MainActivity activity = launch().get();
        assertNull(started(activity));
        assertFalse(activity.isFinishing());
        assertEquals("Install Football", text(activity, R.id.installButton));
        assertEquals("Install Football Free", text(activity, R.id.installButtonSecondary));
        assertEquals(activity.getString(R.string.need_install_or, "Football", "Football Free"),
                text(activity, R.id.help_description));
    }

    @Test
    public void tooOldAppsOfferUpdate() {
        install(PRIMARY, "2.3");
        install(SECONDARY, "1.1");
        MainActivity activity = launch().get();
        assertNull(started(activity));
        assertEquals("Update Football", text(activity, R.id.installButton));
        assertEquals("Update Football Free", text(activity, R.id.installButtonSecondary));
        assertEquals(activity.getString(R.string.need_update_or, "Football", "Football Free"),
                text(activity, R.id.help_description));

        // With PRIMARY gone and SECONDARY still outdated, the first button reverts to "Install"
        // and the help text switches to the single combined string.
        packageManager().removePackage(PRIMARY);
        activity = launch().get();
        assertEquals("Install Football", text(activity, R.id.installButton));
        assertEquals(activity.getString(R.string.need_install_or_update), text(activity, R.id.help_description));
    }

    @Test
    public void versionRuleComparesMajorThenMinor() {
        // "2" has no minor part yet still counts as new enough, while "beta" has no number and
        // counts as too old.
        for (String version : new String[] {"2.4.1", "3.0", "2"}) {
            install(PRIMARY, version);
            assertTrue(version, launch().get().isFinishing());
        }
        for (String version : new String[] {"2.3", "beta"}) {
            install(PRIMARY, version);
            MainActivity activity = launch().get();
            assertFalse(version, activity.isFinishing());
            assertEquals(version, "Update Football", text(activity, R.id.installButton));
            assertEquals(activity.getString(R.string.need_install_or_update), text(activity, R.id.help_description));
        }
    }

    @Test
    public void installButtonsOpenStorePages() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.installButton).performClick();
        assertEquals("market://details?id=" + PRIMARY, started(activity).getDataString());
        activity.findViewById(R.id.installButtonSecondary).performClick();
        assertEquals("market://details?id=" + SECONDARY, started(activity).getDataString());
    }

    @Test
    public void storeFallsBackToWebPageThenToast() {
        MainActivity activity = launch().get();
        // With activity checking on, starting an intent that nothing resolves throws, so with no
        // store app the click starts nothing and a toast is shown instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.installButton).performClick();
        assertNull(started(activity));
        assertEquals(activity.getString(R.string.no_market_app), ShadowToast.getTextOfLatestToast());

        // Once an https viewer exists, the same click falls back to the Play web page.
        handle("https");
        activity.findViewById(R.id.installButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + PRIMARY, started(activity).getDataString());
    }

    @Test
    public void amazonVariantOpensAmazonPages() {
        // Built directly rather than through launch(), because the launch intent always resolves
        // to MainActivity, not this subclass.
        AmazonActivity activity = Robolectric.buildActivity(AmazonActivity.class).setup().get();
        activity.findViewById(R.id.installButton).performClick();
        assertEquals("amzn://apps/android?p=" + PRIMARY, started(activity).getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        handle("http");
        activity.findViewById(R.id.installButton).performClick();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PRIMARY, started(activity).getDataString());
        // Passing null as the package gives a store URL for this app's own package, and true
        // selects the Amazon form.
        assertEquals("amzn://apps/android?p=com.obrara.footballpackage", StoreUtils.getMarketURL(activity, null, true));
    }

    @Test
    public void resumeAfterInstallOpensApp() {
        ActivityController<MainActivity> controller = launch();
        assertNull(started(controller.get()));
        // The install happens after the first launch found nothing, so only the pause and resume
        // below can pick it up.
        install(PRIMARY, "3.0");
        controller.pause().resume();
        assertOpened(PRIMARY, controller.get());
    }
}
