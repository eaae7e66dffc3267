/*
 * A thin wrapper over one private SharedPreferences file that holds string values.
 */
package com.quavizo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {

    private final SharedPreferences sp;

    public SpHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // A missing key reads as "", the same as a stored empty string.
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk asynchronously.
        sp.edit().putString(key, value).apply();
    }
}
