package learn.com.gaosi.studentapp.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user (the JSON object the login call answers: id, name, tel, shop_id,
 * large_area_id) in SharedPreferences.
 */
public class Storage {
    private static final String PREFS = "user_storage";
    private static final String KEY_USER = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored user JSON, or null when nobody is logged in.
     */
    public static String getUser(Context context) {
        return prefs(context).getString(KEY_USER, null);
    }

    public static void saveUser(Context context, String userJson) {
        // commit() writes to disk before returning, so the login survives the process ending right
        // after. It blocks the calling thread while it writes.
        prefs(context).edit().putString(KEY_USER, userJson).commit();
    }

    public static void clearUser(Context context) {
        // This also writes before returning, so a later getUser reads null.
        prefs(context).edit().remove(KEY_USER).commit();
    }
}
