/*
 * Builds store links for a package and opens them, falling back from a store-app scheme to a web
 * address. openPackageOnMarket first tries the market-scheme intent through tryStartActivity, then
 * tries the web address from getAppUrl, and shows a toast if neither has a handler. In the URL
 * builders, a null package name means the calling app's own package.
 */
package com.obrara.packagecommon.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obrara.packagecommon.R;

public class StoreUtils {

    /**
     * isAmazon selects the Amazon app scheme, otherwise the Play market scheme is used. A null
     * forced name falls back to the context's own package.
     */
    public static String getMarketURL(Context context, String forcedPackageName, Boolean isAmazon) {
        String marketUrl = (isAmazon ? "amzn://apps/android?p=" : "market://details?id=");
        final String packageName = (forcedPackageName == null ? context.getPackageName() : forcedPackageName);
        return marketUrl + packageName;
    }

    public static String getMarketURLHttp(Context context, String forcedPackageName, Boolean isAmazon) {
        String marketUrl = (isAmazon ? "http://www.amazon.com/gp/mas/dl/android?p=" : "https://market.android.com/details?id=");
        final String packageName = (forcedPackageName == null ? context.getPackageName() : forcedPackageName);
        return marketUrl + packageName;
    }

    public static String getAppUrl(Context context, String packageName, Boolean isAmazon) {
        // For Amazon, the web URL comes from getMarketURLHttp; otherwise a Play Store https page
        // is built with the same null fallback.
        return isAmazon ? StoreUtils.getMarketURLHttp(context, packageName, isAmazon) : "https://play.google.com/store/apps/details?id=" + (packageName == null ? context.getPackageName() : packageName);
    }

    /**
     * Returns false instead of throwing when no installed activity handles the intent, which lets
     * callers chain fallbacks.
     */
    protected static boolean tryStartActivity(Activity activity, Intent intent) {

        boolean started = false;

        try {
            activity.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            // No activity can handle the intent
        }

        return started;
    }

    public static void openPackageOnMarket(
            final Activity activity,
            String packageName,
            boolean isAmazon
    ) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        // First we try to open URL on market app
        intent.setData(Uri.parse(StoreUtils.getMarketURL(activity, packageName, isAmazon)));
        boolean started = StoreUtils.tryStartActivity(activity, intent);

        if (started) return;

        // If we failed, then we use another app
        intent.setData(Uri.parse(StoreUtils.getAppUrl(activity, packageName, isAmazon)));
        started = StoreUtils.tryStartActivity(activity, intent);

        // There is no activity to open this URL
        if (!started) {
            Toast.makeText(activity, activity.getString(R.string.no_market_app), Toast.LENGTH_SHORT).show();
        }

    }
}
