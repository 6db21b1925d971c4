package com.dorvevik.mind.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Package names of the apps installed on the device.
 */
public class InstalledAppsHelper {

    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> names = new ArrayList<>();
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                names.add(info.packageName);
            }
        } catch (Exception e) {
        }
        return names;
    }
}
