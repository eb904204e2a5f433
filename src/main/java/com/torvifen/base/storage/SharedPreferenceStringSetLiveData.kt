package com.torvifen.base.storage

import android.content.SharedPreferences

/**
 * LiveData subclass for string set SharedPreferences
 *
 * @param sharedPrefs SharedPreferences to watch the value
 * @param key The sharedPref key to watch
 * @param defValue The default value to use if key is not present
 */
class SharedPreferenceStringSetLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Set<String>): SharedPreferenceLiveData<Set<String>>(sharedPrefs, key, defValue) {
    /**
     * The returned set may be the preferences' own instance, so callers should not modify it.
     */
    override fun getValueFromPreferences(key: String, defValue: Set<String>): Set<String> = sharedPrefs.getStringSet(key, defValue)?: emptySet()
}
