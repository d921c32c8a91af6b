package com.dorvazo.kl_ocr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The free-use limit: a non-member may recognise FREE_TIMES times a day. Uses and membership are
 * kept in SharedPreferences.
 */
public class LocalCheckUtils {

    private static final int FREE_TIMES = 5;

    /**
     * Non-zero for a member. checkTimes reads it from the preferences, and HomeFragment always
     * calls checkTimes before it looks at this.
     */
    public static int is_hy = 0;

    /**
     * Counts one use of today and returns true, or returns false when today's free uses are spent.
     */
    public static boolean checkTimes(Context context) {
        SharedPreferences preferences = preferences(context);
        is_hy = preferences.getInt("is_hy", 0);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        int used = today.equals(preferences.getString("day", null)) ? preferences.getInt("times", 0) : 0;
        if (used >= FREE_TIMES) {
            return false;
        }
        preferences.edit().putString("day", today).putInt("times", used + 1).apply();
        return true;
    }

    /**
     * Makes the user a member, kept across restarts.
     */
    public static void setHy(Context context) {
        is_hy = 1;
        preferences(context).edit().putInt("is_hy", is_hy).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("local_check", Context.MODE_PRIVATE);
    }
}
