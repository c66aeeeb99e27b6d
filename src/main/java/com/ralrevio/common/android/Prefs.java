/*
 * Wraps one SharedPreferences file, opened by name in private mode, and adds change-aware writes.
 * Every put first compares with the stored value through isStored and skips the write when it
 * matches; otherwise it commits synchronously and returns commit's result. Byte arrays and integer
 * lists are encoded as plain strings. A static set of names opened in this process lets getAll
 * find prefs whose file is not yet on disk.
 */
package com.ralrevio.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * One named SharedPreferences file. Each put writes at once (commit) and reports whether the
 * stored value changed, so callers can act on real changes only.
 * <p>
 * Besides the SharedPreferences types it stores: byte arrays as Base64 strings, integer lists as
 * comma separated strings ("3,1,2"), and string sets (setAdd/setContains).
 */
public class Prefs {

    /**
     * Names of the prefs made in this process, for getAll(Context, String).
     */
    private static final Set<String> sNames = Collections.synchronizedSet(new HashSet<String>());

    @NonNull
    private final Context mContext;

    @NonNull
    private final String mName;

    @NonNull
    private final SharedPreferences mPrefs;

    public Prefs(@NonNull Context context, @NonNull String name) {
        // The application context is kept when there is one, so a long-lived Prefs does not hold
        // on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mName = name;
        mPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Recorded so that getAll can list this name even before anything is written to its file.
        sNames.add(name);
    }

    /**
     * Every prefs file of the app whose name matches nameRegex.
     */
    @NonNull
    public static List<Prefs> getAll(@NonNull Context context, @NonNull String nameRegex) {
        Pattern pattern = Pattern.compile(nameRegex);
        // A LinkedHashSet merges the names from disk and from this process without duplicates,
        // with disk names first.
        Set<String> names = new LinkedHashSet<>();
        // Prefs files live as name.xml in shared_prefs under the app's data folder; listFiles
        // gives null when that folder is missing.
        File folder = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.endsWith(".xml")) {
                    // Strips the 4-character ".xml", so "settings.xml" gives "settings".
                    names.add(fileName.substring(0, fileName.length() - 4));
                }
            }
        }
        // Iterating a synchronizedSet needs its own lock. addAll iterates sNames, so the lock
        // keeps other threads from changing it meanwhile.
        synchronized (sNames) {
            names.addAll(sNames);
        }
        List<Prefs> result = new ArrayList<>();
        for (String name : names) {
            // find matches anywhere in the name, so "user" also selects "old_user_data"; anchor
            // the pattern with ^ and $ for exact names. Each match makes a new Prefs, which adds
            // its name to sNames.
            if (pattern.matcher(name).find()) {
                result.add(new Prefs(context, name));
            }
        }
        return result;
    }

    @NonNull
    public SharedPreferences getPrefs() {
        return mPrefs;
    }

    @NonNull
    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }

    @NonNull
    public Set<String> keySet() {
        // Copied, so callers may change the returned set without touching the stored keys.
        return new HashSet<>(mPrefs.getAll().keySet());
    }

    public boolean contains(@NonNull String key) {
        return mPrefs.contains(key);
    }

    //
    // Getters
    //

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        return mPrefs.getFloat(key, defaultValue);
    }

    @Nullable
    public String getString(@NonNull String key) {
        return mPrefs.getString(key, null);
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /**
     * @return a copy of the stored set, empty when absent
     */
    @NonNull
    public Set<String> getStringSet(@NonNull String key) {
        Set<String> set = mPrefs.getStringSet(key, null);
        // A copy, so changes made by the caller never reach the stored set.
        return set != null ? new HashSet<>(set) : new HashSet<String>();
    }

    @Nullable
    public byte[] getByteArray(@NonNull String key) {
        return getByteArray(key, null);
    }

    @Nullable
    public byte[] getByteArray(@NonNull String key, @Nullable byte[] defaultValue) {
        String str = mPrefs.getString(key, null);
        if (str == null) {
            return defaultValue;
        }
        try {
            // NO_WRAP matches putByteArray, which writes without line breaks. Text that is not
            // valid Base64 gives the default.
            return Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * @return the stored list, or null when absent or not a list of integers
     */
    @Nullable
    public List<Integer> getIntegerList(@NonNull String key) {
        String str = mPrefs.getString(key, null);
        if (str == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        // An empty string is an empty list, as putIntegerList writes for one. Splitting it would
        // give one blank part that fails to parse.
        if (str.isEmpty()) {
            return list;
        }
        try {
            for (String part : str.split(",")) {
                // Parts are trimmed, so "3, 1,2" gives [3, 1, 2], while "3,x" gives null. split
                // drops trailing empty parts, so "3,1," gives [3, 1].
                list.add(Integer.parseInt(part.trim()));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return list;
    }

    /**
     * @return the stored list, or an empty one when absent
     */
    @NonNull
    public List<Integer> getIntegerListNonNull(@NonNull String key) {
        List<Integer> list = getIntegerList(key);
        return list != null ? list : new ArrayList<Integer>();
    }

    /**
     * @return the stored integer list as a set (empty when absent)
     */
    @NonNull
    public Set<Integer> getIntegerSet(@NonNull String key) {
        // Keeps the first order and drops repeats, so "3,1,3" gives {3, 1}.
        return new LinkedHashSet<>(getIntegerListNonNull(key));
    }

    public boolean setContains(@NonNull String key, @NonNull String value) {
        Set<String> set = mPrefs.getStringSet(key, null);
        return set != null && set.contains(value);
    }

    //
    // Putters: each returns true if the stored value changed
    //

    public boolean putBoolean(@NonNull String key, boolean value) {
        // Skipping equal values spares a disk write and makes true mean a real change. False also
        // comes back when commit fails.
        if (isStored(key, value)) {
            return false;
        }
        return mPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean putInt(@NonNull String key, int value) {
        if (isStored(key, value)) {
            return false;
        }
        return mPrefs.edit().putInt(key, value).commit();
    }

    public boolean putLong(@NonNull String key, long value) {
        if (isStored(key, value)) {
            return false;
        }
        return mPrefs.edit().putLong(key, value).commit();
    }

    public boolean putFloat(@NonNull String key, float value) {
        if (isStored(key, value)) {
            return false;
        }
        return mPrefs.edit().putFloat(key, value).commit();
    }

    /**
     * A null value removes the key.
     */
    public boolean putString(@NonNull String key, @Nullable String value) {
        // A null value goes to remove, so putString(key, null) returns true only when the key
        // existed.
        if (value == null) {
            return remove(key);
        }
        if (isStored(key, value)) {
            return false;
        }
        return mPrefs.edit().putString(key, value).commit();
    }

    public boolean putStringSet(@NonNull String key, @NonNull Set<String> value) {
        if (isStored(key, value)) {
            return false;
        }
        // Stores a copy, so later changes to the caller's set do not alter the stored one.
        // isStored compares sets by contents.
        return mPrefs.edit().putStringSet(key, new HashSet<>(value)).commit();
    }

    /**
     * True when key already holds value (of the same type).
     */
    private boolean isStored(@NonNull String key, @NonNull Object value) {
        // equals is type-sensitive: a stored Long 5 does not equal Integer 5, so putInt writes and
        // changes the key's type. Float.equals treats NaN as equal to NaN, so storing NaN twice
        // writes only once.
        return value.equals(mPrefs.getAll().get(key));
    }

    public boolean putByteArray(@NonNull String key, @NonNull byte[] value) {
        // Routed through putString, so an unchanged array skips the write.
        return putString(key, Base64.encodeToString(value, Base64.NO_WRAP));
    }

    public boolean putIntegerList(@NonNull String key, @NonNull List<Integer> value) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : value) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(i);
        }
        // An empty list stores "", which getIntegerList reads back as an empty list, not null.
        return putString(key, sb.toString());
    }

    /**
     * Adds value to the string set stored under key.
     *
     * @return true if it was not there yet
     */
    public boolean setAdd(@NonNull String key, @NonNull String value) {
        Set<String> set = mPrefs.getStringSet(key, null);
        // The value is added to a copy, so the stored set is only replaced through the editor.
        Set<String> newSet = set != null ? new HashSet<>(set) : new HashSet<String>();
        // When the value is already present, nothing is written and false is returned.
        if (!newSet.add(value)) {
            return false;
        }
        return mPrefs.edit().putStringSet(key, newSet).commit();
    }

    /**
     * @return true if key was there
     */
    public boolean remove(@NonNull String key) {
        // An absent key returns false without a write.
        if (!mPrefs.contains(key)) {
            return false;
        }
        return mPrefs.edit().remove(key).commit();
    }

    /**
     * Removes every key.
     *
     * @return true when written
     */
    public boolean clearAll() {
        return mPrefs.edit().clear().commit();
    }

    /**
     * Removes every key and deletes the prefs file.
     *
     * @return true when done
     */
    public boolean clearAllAndDelete() {
        // Clearing first empties the SharedPreferences instance that other code in this process
        // may still read; deleting only the file would leave those values in memory.
        boolean cleared = clearAll();
        sNames.remove(mName);
        // True only when both the clear and the file deletion succeed; the name leaves sNames
        // either way.
        return mContext.deleteSharedPreferences(mName) && cleared;
    }

    @NonNull
    @Override
    public String toString() {
        return "Prefs[" + mName + "]";
    }
}
