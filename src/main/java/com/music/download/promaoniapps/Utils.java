/*
 * Every getter re-reads the stored settings text and returns one field from it, with JSON defaults
 * for anything absent: an empty string for text and false for flags. Nothing is cached, so a value
 * stored by SplashActivity or a test is seen by the next call.
 */
package com.music.download.promaoniapps;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the app's settings, as SplashActivity last loaded them from Constant.SERVER. */
public class Utils {
    /**
     * Preference key under which the raw settings JSON text is stored.
     */
    static final String SETTINGS = "settings";

    /**
     * Absent settings read as "{}", and text that doesn't parse gives an empty object. Callers
     * therefore never see an exception and get the defaults.
     */
    JSONObject settings(Context context) {
        try {
            return new JSONObject(PreferenceManager.getDefaultSharedPreferences(context).getString(SETTINGS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getCloudID(Context context) {
        return settings(context).optString("cloud_id");
    }

    /**
     * optBoolean also accepts the strings "true" and "false"; any other value gives false.
     */
    public Boolean getIsCloudEnabled(Context context) {
        return settings(context).optBoolean("cloud_enabled");
    }

    public Boolean getIsCloudOnly(Context context) {
        return settings(context).optBoolean("cloud_only");
    }

    public Boolean getRateOnDownload(Context context) {
        return settings(context).optBoolean("rate_on_download");
    }

    public Boolean getRateOnSearch(Context context) {
        return settings(context).optBoolean("rate_on_search");
    }

    public Boolean getHasPromotion(Context context) {
        return settings(context).optBoolean("has_promotion");
    }

    public Boolean getIsShowRateDialog(Context context) {
        return settings(context).optBoolean("show_rate_dialog");
    }

    public String getPromotionMessage(Context context) {
        return settings(context).optString("promotion_message");
    }

    public String getPromotionPackage(Context context) {
        return settings(context).optString("promotion_package");
    }
}
