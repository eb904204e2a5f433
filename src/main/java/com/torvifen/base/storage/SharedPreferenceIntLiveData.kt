package com.torvifen.base.storage

import android.content.SharedPreferences

/**
 * LiveData subclass for integer SharedPreferences
 *
 * @param sharedPrefs SharedPreferences to watch the value
 * @param key The sharedPref key to watch
 * @param defValue The default value to use if key is not present
 */
class SharedPreferenceIntLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Int): SharedPreferenceLiveData<Int>(sharedPrefs, key, defValue) {
    /**
     * Reads with getInt, so a value stored under this key as another type makes getInt throw
     * ClassCastException.
     */
    override fun getValueFromPreferences(key: String, defValue: Int): Int = sharedPrefs.getInt(key, defValue)
}
