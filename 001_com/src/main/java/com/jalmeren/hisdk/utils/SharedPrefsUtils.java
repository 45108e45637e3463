/*
 * Wraps one named SharedPreferences file per instance and caches instances by file name, so both
 * getInstance overloads return the same object for the same name. Every write and read first
 * checks prefs. When opening the file failed, prefs stays null, writes are dropped and reads
 * return the given default. Writes go through apply() unless instantly is true, in which case
 * commit() blocks until the value is stored.
 */
package com.jalmeren.hisdk.utils;

import com.callevik.util.Logger;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

@SuppressLint("ApplySharedPref")
public final class SharedPrefsUtils {
    /**
     * The map is keyed by file name and shared by both getInstance overloads, so the first call
     * for a name decides whether the given Context or the AppContext Application opens the file.
     */
    public static final HashMap<String, SharedPrefsUtils> instances = new HashMap<>();
    public SharedPreferences prefs;

    public SharedPrefsUtils(Context context, String name) {
        try {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (Throwable ex) {
            prefs = null;
            Logger.logTagged("SPUtils", "初始化sp出错");
        }
    }

    public SharedPrefsUtils(String name) {
        try {
            // When AppContext has no Application yet, this throws and prefs stays null.
            // getInstance still caches the instance, so later calls for that name keep getting the
            // null-backed instance.
            prefs = AppContext.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (Throwable ex) {
            prefs = null;
            Logger.logTagged("SPUtils", "初始化sp出错");
        }
    }

    public static SharedPrefsUtils getInstance(Context context, String name) {
        // Null, "" and whitespace-only names such as "  " all fall back to the file "spUtils".
        if (isBlank(name)) {
            name = "spUtils";
        }

        SharedPrefsUtils instance = instances.get(name);
        if (instance == null) {
            instance = new SharedPrefsUtils(context, name);
            instances.put(name, instance);
        }
        return instance;
    }

    public static SharedPrefsUtils getInstance(String name) {
        if (isBlank(name)) {
            name = "spUtils";
        }

        SharedPrefsUtils instance = instances.get(name);
        if (instance == null) {
            instance = new SharedPrefsUtils(name);
            instances.put(name, instance);
        }
        return instance;
    }

    public static boolean isBlank(String str) {
        if (str != null) {
            final int strLen = str.length();
            for (int i = 0; i < strLen; i++) {
                // Any non-whitespace character makes the string non-blank, so " a " returns false.
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    public void putInt(String key, int value, boolean instantly) {
        if (prefs != null) {
            if (instantly) {
                // commit() writes synchronously and returns a success flag that is ignored here.
                // apply() updates memory at once and writes to disk in the background.
                prefs.edit().putInt(key, value).commit();
            } else {
                prefs.edit().putInt(key, value).apply();
            }
        }
    }

    public void putString(String key, String value) {
        putString(key, value, false);
    }

    public void putString(String key, String value, boolean instantly) {
        if (prefs != null) {
            if (instantly) {
                prefs.edit().putString(key, value).commit();
            } else {
                prefs.edit().putString(key, value).apply();
            }
        }
    }

    public void putStringSet(String key, Set<String> values) {
        putStringSet(key, values, false);
    }

    public final void putStringSet(String key, Set<String> values, boolean instantly) {
        if (prefs != null) {
            if (instantly) {
                prefs.edit().putStringSet(key, values).commit();
            } else {
                prefs.edit().putStringSet(key, values).apply();
            }
        }
    }

    public void remove(String key, boolean instantly) {
        if (prefs != null) {
            if (instantly) {
                prefs.edit().remove(key).commit();
            } else {
                prefs.edit().remove(key).apply();
            }
        }
    }

    public int getInt(String key, int defValue) {
        // Only a null prefs is guarded; unlike getString, exceptions thrown by the read itself
        // reach the caller.
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }

    public String getString(String key, String defValue) {
        try {
            return prefs != null ? prefs.getString(key, defValue) : defValue;
        } catch (Throwable ex) {
            return defValue;
        }
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        try {
            return prefs != null ? prefs.getStringSet(key, defValues) : defValues;
        } catch (Throwable ex) {
            return defValues;
        }
    }

    public int getIntOrNegative(String key) {
        // -1 comes back both when the key is missing and when -1 itself is stored.
        return prefs != null ? getInt(key, -1) : -1;
    }

    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    public Set<String> getStringSetOrEmpty(String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }

    public void remove(String key) {
        remove(key, false);
    }
}
