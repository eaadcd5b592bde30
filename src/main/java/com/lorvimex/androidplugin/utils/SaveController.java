package com.lorvimex.androidplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps string lists in a named SharedPreferences file, stored as a string set, so the order is
 * not kept and duplicates are dropped.
 */
public class SaveController {

	private Context context;

	public SaveController(Context context) {
		this.context = context;
	}

	public void saveArrayString(String prefName, String key, ArrayList<String> stringList) {
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		// An empty list stores an empty set, which loads back as an empty list, not null.
		Set<String> set = new HashSet<String>();
		set.addAll(stringList);
		editor.putStringSet(key, set);
		// commit writes before returning, so a load right after sees the new set.
		editor.commit();
	}

	/**
	 * Null when nothing was saved under that key.
	 */
	public ArrayList<String> loadArrayString(String prefName, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Set<String> set = sharedPref.getStringSet(key, null);
		if (set == null) {
			return null;
		}
		// Copied, since the set getStringSet returns must not be modified.
		return new ArrayList<String>(set);
	}
}
