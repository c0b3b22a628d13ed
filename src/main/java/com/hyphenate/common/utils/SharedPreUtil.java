/*
 * Stores primitive values and search-history lists in the private SharedPreferences file named by
 * spFileName, reopening it on every call. Typed put methods write through an editor and apply, so
 * the write reaches disk asynchronously; get methods read with a caller or fixed default. Search
 * history is one string per key from modeType.value(role, uid): entries, newest first and at most
 * eight, each followed by the splitter. saveSearchHistory rewrites that string, getSearchHistory
 * splits it back into a list, and clearSearchHistory overwrites it with an empty string.
 */
package com.hyphenate.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreUtil {
    public final static String spFileName = "app";

    /**
     * Splitter used by the search-history overloads that take none; String.split treats it as a
     * regular expression, and a plain comma matches itself literally.
     */
    public static final String DEFAULT_SPLITTER = ",";

     
	public static void putBoolean(Context context, String key, Boolean value) {
		if (context == null) {
            return;
        }
		SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	 
    /**
     * A null context yields false, not defaultValue; the other guarded getters likewise return 0
     * or "" in that case.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }
	 
    public static Boolean getBoolean(Context context, String key) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

     
	public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
		SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	 
    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }
	 
    /**
     * Missing keys read as -1, so callers can tell an unset value from a stored 0.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        sp.getInt(key,-1);
         return sp.getInt(key,-1);
    }

     
	public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
		SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.apply();
	}
	 
	public static String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	 
	public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

    public static void putLong(Context context, String key, long currentTimeMillis) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, currentTimeMillis);
        editor.apply();
    }

	/**
	 * Uses the same -1 sentinel for a missing key as getInt(context, key).
	 */
	public static long getLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getLong(key, -1);
    }

	public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

	/**
	 * 保存搜索历史
	 * */
	public static void saveSearchHistory(Context context, String text, SearchType modeType, int role, String uid) {
		saveSearchHistory(context, text, modeType, role, uid, DEFAULT_SPLITTER);
	}

	/**
	 * 保存搜搜索历史
	 * 
	 * @param splitter
	 *            分隔符
	 * */
	public static void saveSearchHistory(Context context, String text, SearchType modeType, int role,
			String uid, String splitter) {
        // A null context or an empty text leaves the stored history unchanged.
        if (context == null)
            return;
		SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(text)) {
			return;
		}

		// Stored form is e.g. "b,a," for two entries; split drops the trailing empty string,
		// giving ["b","a"]. An empty stored value splits to [""], so that empty element stays in
		// the list during this save.
		String longhistory = sp.getString(modeType.value(role, uid), "");
		String[] tmpHistory = longhistory.split(splitter);
		List<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
		SharedPreferences.Editor et = sp.edit();

		if (history.size() > 0) {
			int i = 0;
			// Removes one earlier copy of text so re-searching moves it to the front instead of
			// duplicating it: saving "a" over ["b","a"] gives ["a","b"].
			for (; i < history.size(); ++i) {
				String tmpHistoryText = history.get(i);
				if (text.equals(tmpHistoryText)) {
					history.remove(i);
					break;
				}
			}
			history.add(0, text);
			// Insertion adds exactly one entry, so removing the last once keeps the cap: nine
			// entries after adding drop the oldest back to eight.
			if (history.size() > 8) { // 最多保存8条历史信息
				history.remove(history.size() - 1);
			}

			// Every entry, including the last, is followed by the splitter, matching the form that
			// the read path splits.
			StringBuilder tmpLongHistory = new StringBuilder();
			for (i = 0; i < history.size(); ++i) {
				tmpLongHistory.append(history.get(i)).append(splitter);
			}

			et.putString(modeType.value(role, uid), tmpLongHistory.toString());
			et.apply();
		} else {
			// Reached when split yields no elements, as for a stored value made only of splitters;
			// commit writes synchronously, unlike apply above.
			et.putString(modeType.value(role, uid), text + splitter);
			et.commit();
		}
	}

	/**
	 * 获取已保存的搜索历史
	 * 
	 */
	public static List<String> getSearchHistory(Context context, SearchType modeType, int role, String uid) {
        return getSearchHistory(context, modeType, role, uid, DEFAULT_SPLITTER);
    }

	/**
	 * 获取已保存的搜索历史
	 * 
	 * @param splitter
	 *            分隔符
	 */
	public static List<String> getSearchHistory(Context context, SearchType modeType, int role,
			String uid, String splitter) {
        if (context == null) {
            return new ArrayList<String>();
        }

        SharedPreferences sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		String longhistory = sp.getString(modeType.value(role, uid), "");

		// An empty stored value splits to a single "" element, which the check below turns into an
		// empty list.
		String[] tmpHistory = longhistory.split(splitter);
		List<String> history = new ArrayList<>(Arrays.asList(tmpHistory));
		if (history.size() == 1 && history.get(0).equals("")) {
			history.clear();
		}
		return history;
	}

	/**
	 * An empty string reads back as an empty list through getSearchHistory.
	 */
	public static void clearSearchHistory(Context context, SearchType modeType, int role, String uid) {
		putString(context, modeType.value(role, uid), "");
	}
}
