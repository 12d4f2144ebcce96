/*
 * Thin wrapper over the private SharedPreferences file named userinfo_prefs. Each put method opens
 * a new editor and commits synchronously, so every call writes to storage on the calling thread.
 * Each get method returns a fixed default when the key is missing.
 */
package com.brivaro.icvss.demo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**保存到Preferences文件中字段信息 */
public class UserInfoPrefs {

	public static final String PREFS_NAME = "userinfo_prefs";

	private SharedPreferences mPrefs;

	public UserInfoPrefs(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPrefs() {
		return mPrefs;
	}

	public SharedPreferences.Editor edit() {
		return mPrefs.edit();
	}

	/**
	 * commit blocks until the value is written; several puts in a row mean one storage write per
	 * call, not one batch.
	 */
	public void putString(String preKey, String value) {
		edit().putString(preKey, value).commit();
	}

	public void putBoolean(String preKey, boolean value) {
		edit().putBoolean(preKey, value).commit();
	}

	public void putStringSet(String preKey, Set<String> value) {
		edit().putStringSet(preKey, value).commit();
	}

	/**
	 * A missing key gives null here and in getString(String), false for booleans, -1 for ints and
	 * 0.0 for floats. A stored -1 or 0.0 therefore looks the same as an absent key.
	 */
	public Set<String> getStringSet(String preKey) {
		return mPrefs.getStringSet(preKey, null);
	}

	public boolean getBoolean(String preKey) {
		return mPrefs.getBoolean(preKey, false);
	}

	public void putInt(String preKey, int value) {
		edit().putInt(preKey, value).commit();
	}

	public void putFloat(String preKey, float value) {
		edit().putFloat(preKey, value).commit();
	}

	public void remove(String preKey) {
		edit().remove(preKey).commit();
	}

	public String getString(String preKey) {
		return mPrefs.getString(preKey, null);
	}

	public int getInt(String preKey) {
		return mPrefs.getInt(preKey, -1);
	}

	/**
	 * The primitive float is boxed on return, so the result is never null.
	 */
	public Float getFloat(String preKey) {
		return mPrefs.getFloat(preKey, 0.0F);
	}

	public String getString(String preKey, String preDefaultValue) {
		return mPrefs.getString(preKey, preDefaultValue);
	}

}
