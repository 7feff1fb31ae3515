/*
 * Collects device and app facts: model, OS release, ANDROID_ID, version code and name, and the
 * distribution channel. Version lookups go through getPackageInfo, which returns null for a null
 * context or a missing package. Callers then fall back to BuildConfig values, so the version
 * methods return a value instead of throwing on those two cases.
 */
package com.misavik.nianhua.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import config.BuildConfig;

/**
 * Facts about the device and the installed app, sent to the server with requests.
 */
public class DeviceInfo {

    private static final String CHANNEL_KEY = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "official";

    private DeviceInfo() {
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The context is not used; the release string comes from Build alone.
     */
    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Settings.Secure.ANDROID_ID, "" when unavailable.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Any RuntimeException from the resolver is caught and logged, so the method returns
            // "" instead of throwing.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return id == null ? "" : id;
    }

    /**
     * The installed version code, as text.
     */
    public static String getAppVersion(Context context) {
        // Example: version code 12 gives "12"; when package info is missing,
        // BuildConfig.VERSION_CODE is used.
        return String.valueOf(getVersionCode(context));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info != null && info.versionName != null) {
            return info.versionName;
        }
        // Reached when there is no package info or its versionName is null.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The "CHANNEL" meta-data of the application, or "official".
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Checked first so that a missing key falls through to DEFAULT_CHANNEL instead of
            // becoming the text "null".
            if (metaData != null && metaData.get(CHANNEL_KEY) != null) {
                // String.valueOf turns non-string meta-data into text, so an integer value 100 is
                // returned as "100".
                return String.valueOf(metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * True when the server's version code is above the installed one.
     */
    public static boolean hasNewVersion(Context context, int serverVersion) {
        // Strictly greater: with an installed code of 12, server 13 gives true, and 12 or 11 gives
        // false.
        return serverVersion > getVersionCode(context);
    }

    @SuppressWarnings("deprecation")
    private static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The deprecated int versionCode is read, hence the warning suppression above.
        return info != null ? info.versionCode : BuildConfig.VERSION_CODE;
    }

    private static PackageInfo getPackageInfo(Context context) {
        // A null context would throw on getPackageManager, so it is handled here and callers use
        // the BuildConfig fallback.
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
