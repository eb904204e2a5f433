package com.torvifen.base.storage

import android.content.SharedPreferences

/**
 * LiveData subclass for string SharedPreferences
 *
 * @param sharedPrefs SharedPreferences to watch the value
 * @param key The sharedPref key to watch
 * @param defValue The default value to use if key is not present
 */
class SharedPreferenceStringLiveData(sharedPrefs: SharedPreferences, key: String, defValue: String): SharedPreferenceLiveData<String>(sharedPrefs, key, defValue) {
    /**
     * A null from getString becomes an empty string rather than defValue.
     */
    override fun getValueFromPreferences(key: String, defValue: String): String = sharedPrefs.getString(key, defValue) ?: ""
}
