/*
 * Stores a logged-in user session and a GCM registration id in a private preferences file named
 * after the app package, and offers generic typed reads and writes on the app's default
 * preferences. Session strings are 3DES-encrypted with one shared key on save and decrypted on
 * load, while the session flags are stored as plain booleans. saveLoginResponse, getLoginResponse
 * and deleteLoginInfo work on the same seven session keys. The generic accessors use a separate
 * store, so they cannot see the session or GCM keys. Every write is committed synchronously on the
 * calling thread.
 */
package com.qualara.mobilesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.qualara.mobilesdk.model.MBZUserSession;

public class PreferenceUtils {

    // key to encrypt and decrypt with 3des
    private static final String TRIPLEDE_SHARED_KEY = "REPLACE_WITH_24_CHAR_KEY";

    // the key to save user name in shared
    private static final String KEY_USER_NAME = "KEY_USER_NAME";
    // the key to save user id in shared
    private static final String KEY_USER_ID = "KEY_USER_ID";
    // the key to save login time in shared
    private static final String KEY_LOGIN_TIME = "KEY_LOGIN_TIME";
    // the key to save GCM register id in shared
    private static final String KEY_GCM_REGISTER_ID = "KEY_GCM_REGISTER_ID";

    private static final String KEY_TOKEN = "KEY_TOKEN";

    /**
     * Stored as a plain boolean, not encrypted, like the other two session flags below.
     */
    private static final String KEY_IS_ACTIVE_MOBILE = "KEY_IS_ACTIVE_MOBILE";

    private static final String KEY_IS_TEMP_ACCOUNT = "KEY_IS_TEMP_ACCOUNT";

    private static final String KEY_IS_ACTIVE_EMAIL = "KEY_IS_ACTIVE_EMAIL";

    public static final String KEY_VIETNAMESE_SETTING = "KEY_VIETNAMESE_SETTING";

    /**
     * the function is used to save login response data model in shared
     * preference
     *
     * @param context        context
     * @param loginDataModel object need to save
     */
    public static void saveLoginResponse(Context context, MBZUserSession loginDataModel) {
        // Session keys live in the package-named private file from getSharedPreferences, not in
        // the default store used by the generic accessors.
        SharedPreferences shared = getSharedPreferences(context);
        Editor edit = shared.edit();

        // A null session clears the seven session keys instead of writing anything, and the
        // removal is still committed below.
        if (null == loginDataModel) {
            edit.remove(KEY_USER_NAME);
            edit.remove(KEY_USER_ID);
            edit.remove(KEY_LOGIN_TIME);
            edit.remove(KEY_TOKEN);
            edit.remove(KEY_IS_ACTIVE_EMAIL);
            edit.remove(KEY_IS_ACTIVE_MOBILE);
            edit.remove(KEY_IS_TEMP_ACCOUNT);
        } else {

            // If encryption throws partway, nothing is committed and the stored session stays as
            // it was, never partly new and partly old.
            try {
                // Each string field is encrypted separately with the shared key before it is put,
                // so the saved values are ciphertext.
                edit.putString(KEY_USER_NAME,
                        TripleDES.encrypt(loginDataModel.getUserName(),
                                TRIPLEDE_SHARED_KEY));
                edit.putString(KEY_USER_ID, TripleDES.encrypt(
                        loginDataModel.getUserId(), TRIPLEDE_SHARED_KEY));
                edit.putString(KEY_LOGIN_TIME, TripleDES.encrypt(
                        loginDataModel.getLoginTime(), TRIPLEDE_SHARED_KEY));
                edit.putString(KEY_TOKEN, TripleDES.encrypt(
                        loginDataModel.getToken(), TRIPLEDE_SHARED_KEY));
                edit.putBoolean(KEY_IS_ACTIVE_MOBILE,
                        loginDataModel.isActiveMobile());
                edit.putBoolean(KEY_IS_TEMP_ACCOUNT,
                        loginDataModel.isTempAccount());
                edit.putBoolean(KEY_IS_ACTIVE_EMAIL,
                        loginDataModel.isActiveEmail());
            } catch (Exception e) {
                LogUtil.logError("saveLoginResponse: the session could not be encrypted: " + e);
                return;
            }
        }

        // Reached on both branches but skipped by the early return in the catch, so a partly built
        // edit is discarded.
        edit.commit();
    }

    /**
     * the function is used to get login response data model from shared
     * preference
     *
     * @param context context
     * @return the saved user session, or null if it can't be read
     */
    public static MBZUserSession getLoginResponse(Context context) {
        // A fresh object is filled field by field; if any decrypt or read throws, the partial
        // object is replaced by null.
        MBZUserSession loginDataModel = new MBZUserSession();
        SharedPreferences shared = getSharedPreferences(context);

        try {
            loginDataModel.setUserName(TripleDES.decrypt(
                    shared.getString(KEY_USER_NAME, null), TRIPLEDE_SHARED_KEY));
            loginDataModel.setUserId(TripleDES.decrypt(
                    shared.getString(KEY_USER_ID, null), TRIPLEDE_SHARED_KEY));
            loginDataModel.setLoginTime(TripleDES.decrypt(
                    shared.getString(KEY_LOGIN_TIME, null),
                    TRIPLEDE_SHARED_KEY));
            loginDataModel.setToken(TripleDES.decrypt(
                    shared.getString(KEY_TOKEN, null), TRIPLEDE_SHARED_KEY));
            // Flags that were never saved read as false.
            loginDataModel.setIsActiveMobile(shared.getBoolean(
                    KEY_IS_ACTIVE_MOBILE, false));
            loginDataModel.setIsActiveEmail(shared.getBoolean(
                    KEY_IS_ACTIVE_EMAIL, false));
            loginDataModel.setIsTempAccount(shared.getBoolean(
                    KEY_IS_TEMP_ACCOUNT, false));
        } catch (Exception e) {
            loginDataModel = null;
        }

        return loginDataModel;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Opened with MODE_PRIVATE under the package name; this is a different file from the
        // default preferences returned by pref, so keys written here are not seen by contains or
        // getString.
        return context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * the is used to delete user data on shared preference
     *
     * @param context context
     */
    public static void deleteLoginInfo(Context context) {
        SharedPreferences shared = getSharedPreferences(context);
        // Removes six keys in one edit and commits them together; KEY_IS_TEMP_ACCOUNT and
        // KEY_GCM_REGISTER_ID stay in place.
        Editor edit = shared.edit();
        edit.remove(KEY_USER_NAME);
        edit.remove(KEY_USER_ID);
        edit.remove(KEY_LOGIN_TIME);
        edit.remove(KEY_TOKEN);
        edit.remove(KEY_IS_ACTIVE_MOBILE);
        edit.remove(KEY_IS_ACTIVE_EMAIL);
        edit.commit();
    }

    /**
     * get the GCM Registration id saved
     *
     * @param activity activity
     * @return gcm registration id
     */
    public static String getGCMRegistrationId(Activity activity) {
        SharedPreferences prefs = getSharedPreferences(activity);
        // Reads the same package-named file that saveGCMRegistrationID writes, and falls back to
        // an empty string when nothing was saved.
        return prefs.getString(KEY_GCM_REGISTER_ID, "");
    }

    public static void saveGCMRegistrationID(Context context,
                                             String gcmRegistrationID) {
        SharedPreferences shared = getSharedPreferences(context);
        Editor edit = shared.edit();

        try {
            edit.putString(KEY_GCM_REGISTER_ID, gcmRegistrationID);
        } catch (Exception e) {
        }

        edit.commit();
    }

    /**
     * The generic accessors below share one pattern: log the key, work on the default preferences
     * from pref, and on any exception log it and fall back, here to false and in the getters to
     * the caller's default.
     */
    public static boolean contains(Context con, String key) {
        boolean result = false;

        try {
            LogUtil.logInfo("PrefUtils : contains : key = " + key);
            result = pref(con).contains(key);
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }

        return result;
    }

    public static String getString(Context con, String key, String defStr) {
        String value = defStr;

        try {
            LogUtil.logInfo("PrefUtils : getString : key = " + key);
            // A value of another type stored under this key makes getString throw
            // ClassCastException, which is caught here so that defStr is returned.
            value = pref(con).getString(key, defStr);
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }

        return value;
    }

    public static boolean getBoolean(Context con, String key, boolean defValue) {
        boolean value = defValue;

        try {
            LogUtil.logInfo("PrefUtils : getBoolean : key = " + key);
            value = pref(con).getBoolean(key, defValue);
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }

        return value;
    }

    public static int getInt(Context con, String key, int defValue) {
        int value = defValue;

        try {
            LogUtil.logInfo("PrefUtils : getInt : key = " + key);
            value = pref(con).getInt(key, defValue);
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }

        return value;
    }

    public static long getLong(Context con, String key, long defValue) {
        long value = defValue;

        try {
            LogUtil.logInfo("PrefUtils : getLong : key = " + key);
            value = pref(con).getLong(key, defValue);
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }

        return value;
    }

    public static float getFloat(Context con, String key, float defValue) {
        float value = defValue;

        try {
            LogUtil.logInfo("PrefUtils : getFloat : key = " + key);
            value = pref(con).getFloat(key, defValue);
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }

        return value;
    }

    /**
     * Each writer opens its own editor and commits one key. The boolean result of commit is not
     * passed back, so the caller cannot tell whether the write failed.
     */
    public static void writeString(Context con, String key, String value) {
        try {
            LogUtil.logInfo("PrefUtils : writeString : key = " + key
                    + ", value = " + value);
            pref(con).edit().putString(key, value).commit();
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    public static void writeBoolean(Context con, String key, boolean value) {
        try {
            LogUtil.logInfo("PrefUtils : writeBoolean : key = " + key
                    + ", value = " + value);

            pref(con).edit().putBoolean(key, value).commit();
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    public static void writeInt(Context con, String key, int value) {
        try {
            LogUtil.logInfo("PrefUtils : writeInt : key = " + key + ", value = "
                    + value);

            pref(con).edit().putInt(key, value).commit();
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    public static void writeLong(Context con, String key, long value) {
        try {
            LogUtil.logInfo("PrefUtils : writeLong : key = " + key
                    + ", value = " + value);

            pref(con).edit().putLong(key, value).commit();
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    public static void writeFloat(Context con, String key, float value) {
        try {
            LogUtil.logInfo("PrefUtils : writeFloat : key = " + key
                    + ", value = " + value);

            pref(con).edit().putFloat(key, value).commit();
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    public static void remove(Context con, String key) {
        try {
            LogUtil.logInfo("PrefUtils : remove : key = " + key);

            pref(con).edit().remove(key).commit();
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    private static SharedPreferences pref(Context con) {
        // The app's default preferences file, separate from the package-named file used for
        // session and GCM data.
        return PreferenceManager.getDefaultSharedPreferences(con);
    }
}
