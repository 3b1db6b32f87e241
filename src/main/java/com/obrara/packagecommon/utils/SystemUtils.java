/*
 * Reports whether a package is installed by asking the package manager for its application info.
 */
package com.obrara.packagecommon.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {
    /**
     * True when the package manager knows the package.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // Only the absence of an exception matters here; the returned info is discarded.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
