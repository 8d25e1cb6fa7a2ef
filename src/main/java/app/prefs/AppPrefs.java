/*
 * Stores and reads app state in one private SharedPreferences file named by PREFS_NAME: a login
 * token, a user id, an address with contact and coordinates, a version flag, and display settings
 * taken from a server JSON reply. Every method opens that same file from the Context it is given,
 * so all keys share one namespace and the key fields must stay distinct. Writers stage changes on
 * an editor and call commit, which writes before returning. Readers fall back to a default when a
 * key is absent, so before the matching save runs they return null, "-1" or true.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {
    /**
     * The file name and every key below are public and non-final, so any code can reassign them,
     * and later calls would then use a different file or entry.
     */
    public static String PREFS_NAME = "CHAMSAEMILL";

    /**
     * The stored text of this key does not match the field name, so getValue with "USER_ID" does
     * not find the saved id.
     */
    public static String USER_ID = "cafedroptop";
    public static String TOKEN = "TOKEN";

    public static String MAIN_COLOR = "MAIN_COLOR";
    public static String KIS_CHANNEL_ID = "KIS_CHANNEL_ID";
    public static String MENUS = "MENUS";

    public static String TAB_BACKGROUND_COLOR = "TAB_BACKGROUND_COLOR";
    public static String TAB_OFF_COLOR = "TAB_OFF_COLOR";
    public static String TAB_ON_COLOR = "TAB_ON_COLOR";
    public static String HEADER_COLOR = "HEADER_COLOR";
    public static String TITLE_ABOUTUS = "TITLE_ABOUTUS";
    public static String TITLE_COUPON_HISTORY = "TITLE_COUPON_HISTORY";
    public static String TITLE_NOTICE = "TITLE_NOTICE";

    public static String JOIN_TYPE = "JOIN_TYPE";
    public static String LOGIN_TYPE = "LOGIN_TYPE";
    public static String ANDROID_VERSION = "ANDROID_VERSION";
    public static String TITLE_TERM = "TITLE_TERM";
    public static String TITLE_MY_INFO = "TITLE_MY_INFO";

    public static String ADDRESS = "ADDRESS";
    public static String ADDRESS_DETAIL = "ADDRESS_DETAIL";
    public static String POSTCODE = "POSTCODE";
    public static String CONTACT = "CONTACT";
    public static String LONGITUDE = "LONGITUDE";
    public static String LATITUDE = "LATITUDE";

    /* 변경된 초기버전 */
    public static String KEY_FIRST_CHANGE_VERSION = "KEY_FIRST_CHANGE_VERSION";

    /**
     * Defaults to true until setFirstChangeVersion has stored a value, so a fresh install reports
     * true.
     */
    public static Boolean isFirstChangeVersion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(AppPrefs.KEY_FIRST_CHANGE_VERSION, true);
    }

    public static String getValue(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    /**
     * A missing token reads as the text "-1", not null.
     */
    public static String getToken(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(TOKEN, "-1");
    }

    public static String getUserId(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(USER_ID, null);
    }

    /**
     * Removes the user id and all six address entries in one commit, but leaves TOKEN, the version
     * flag and the server settings in place.
     */
    public static void clearUserInfo(Context ctx) {
        SharedPreferences setting;
        setting = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        editor.remove(USER_ID);
        editor.remove(ADDRESS);
        editor.remove(ADDRESS_DETAIL);
        editor.remove(POSTCODE);
        editor.remove(CONTACT);
        editor.remove(LONGITUDE);
        editor.remove(LATITUDE);

        editor.commit();
    }

    /**
     * Overwrites all six address entries together; coordinates are kept as strings, exactly as
     * passed.
     */
    public static void saveAddress(Context ctx, String address, String detail, String postcode, String contact, String longitude, String latitude) {
        SharedPreferences setting;
        setting = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        editor.putString(ADDRESS, address);
        editor.putString(ADDRESS_DETAIL, detail);
        editor.putString(POSTCODE, postcode);
        editor.putString(CONTACT, contact);
        editor.putString(LONGITUDE, longitude);
        editor.putString(LATITUDE, latitude);

        editor.commit();
    }

    public static void saveSettings(Context ctx, String result) {

        SharedPreferences setting;
        setting = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        JSONArray jsonArray;


        // prefKey[i] is filled from jsonKey[i], so both arrays must keep the same length and
        // order; for example, index 0 copies "main_color" into MAIN_COLOR.
        String[] prefKey = {MAIN_COLOR, TAB_BACKGROUND_COLOR, TAB_OFF_COLOR, TAB_ON_COLOR, HEADER_COLOR,
                TITLE_ABOUTUS, TITLE_COUPON_HISTORY, TITLE_NOTICE, JOIN_TYPE, LOGIN_TYPE, KIS_CHANNEL_ID,
                TITLE_TERM, TITLE_MY_INFO, ANDROID_VERSION};

        String[] jsonKey = {"main_color", "tab_background", "tab_menu_off", "tab_menu_on", "header_color",
                "title_aboutus", "title_coupon_history", "title_notice", "join_type", "login_type", "kis_channel_id",
                "title_term", "title_myinfo", "aos_app_ver"};


        try {
            JSONObject jsonObj = new JSONObject(result);
            String successCode = jsonObj.getString("result").toString();
            // Only a reply whose result field equals "200", ignoring case, is applied; any other
            // code leaves the stored settings untouched.
            if (successCode.equalsIgnoreCase("200")) {
                for (int i = 0; i < prefKey.length; i++) {
                    // This is a substring search over the whole raw reply, not a field lookup, so
                    // if the text appears but there is no such top-level field, getString throws
                    // and the whole update is dropped.
                    if (result.contains(jsonKey[i])) {
                        editor.putString(prefKey[i], jsonObj.getString(jsonKey[i]));
                    }
                }
                // A missing menus array also throws here, before commit, so none of the values
                // staged above are written.
                jsonArray = jsonObj.getJSONArray("menus");
                editor.putString(MENUS, jsonArray.toString());
                // For {"result":"200","main_color":"#fff","menus":[]} this stores MAIN_COLOR as
                // "#fff" and MENUS as "[]", and leaves the other thirteen keys as they were.
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setFirstChangeVersion(Context ctx, boolean value) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_FIRST_CHANGE_VERSION, value);
        editor.commit();
    }

    /**
     * Generic writer paired with getValue; any key, including the named ones above, can be
     * overwritten through it.
     */
    public static void putValue(Context ctx, String key, String value) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveToken(Context ctx, String value) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TOKEN, value);
        editor.commit();
    }

    public static void saveUserId(Context ctx, String value) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ID, value);
        editor.commit();
    }
}
