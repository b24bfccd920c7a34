package com.jw2013.sharecat.utils;

import android.text.TextUtils;

/**
 * Tells whether the phone runs Xiaomi's MIUI, which sets its version in a system property.
 */
public class MIUIUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMIUI() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String version = (String) systemProperties.getMethod("get", String.class)
                    .invoke(null, KEY_MIUI_VERSION_NAME);
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }
}
