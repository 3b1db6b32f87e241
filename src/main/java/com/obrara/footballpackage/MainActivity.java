/*
 * Launcher activity that inherits all parent-app install and hand-off behavior unchanged.
 */
package com.obrara.footballpackage;

import com.obrara.packagecommon.PackageMainActivity;

public class MainActivity extends PackageMainActivity {
}
