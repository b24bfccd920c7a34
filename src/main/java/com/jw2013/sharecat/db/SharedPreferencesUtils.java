/*
 * Reads and writes single values in one private preferences file, reached through the application
 * context, so MyApplication.onCreate must have run before any call. Each setter uses apply, which
 * updates the in-memory values at once and writes to disk later, and each getter falls back to a
 * default when nothing is stored yet.
 */
package com.jw2013.sharecat.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.jw2013.sharecat.base.MyApplication;

/**
 * The app's stored settings: the screen size, and the logged-in user.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "sharecat";
    private static final String SCREEN_WIDTH = "screenWidth";
    private static final String SCREEN_HEIGHT = "screenHeight";
    private static final String SCREEN_DENSITY = "screenDensity";
    private static final String USER_ID = "userId";
    private static final String USER_TOKEN = "userToken";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String SENDER_ID = "senderId";

    /**
     * Looked up on each call rather than kept; MyApplication.getContext returns null until
     * onCreate has set it.
     */
    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads 0 until MyApplication has stored the first size.
     */
    public static float getScreenWidth() {
        return preferences().getFloat(SCREEN_WIDTH, 0);
    }

    public static void setScreenWidth(float width) {
        preferences().edit().putFloat(SCREEN_WIDTH, width).apply();
    }

    public static float getScreenHeight() {
        return preferences().getFloat(SCREEN_HEIGHT, 0);
    }

    public static void setScreenHeight(float height) {
        preferences().edit().putFloat(SCREEN_HEIGHT, height).apply();
    }

    /**
     * Density defaults to 1 rather than 0, so scaling by it before the first store leaves a value
     * unchanged.
     */
    public static float getScreenDensity() {
        return preferences().getFloat(SCREEN_DENSITY, 1);
    }

    public static void setScreenDensity(float density) {
        preferences().edit().putFloat(SCREEN_DENSITY, density).apply();
    }

    public static void setUserId(String userId) {
        preferences().edit().putString(USER_ID, userId).apply();
    }

    public static void setUserToken(String token) {
        preferences().edit().putString(USER_TOKEN, token).apply();
    }

    /**
     * Returns the empty string when no user has logged in; HttpRequester still sends that as the
     * token header.
     */
    public static String getUserToken() {
        return preferences().getString(USER_TOKEN, "");
    }

    public static void setPhoneNumber(String phoneNumber) {
        preferences().edit().putString(PHONE_NUMBER, phoneNumber).apply();
    }

    public static String getSenderId() {
        return preferences().getString(SENDER_ID, "");
    }
}
