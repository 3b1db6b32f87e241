package com.obrara.packagecommon.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {
    /**
     * The uri parameter is a package name. True when the package manager knows it.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        boolean installed = false;
        try {
            context.getPackageManager().getApplicationInfo(uri, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
