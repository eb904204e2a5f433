/*
 * Exposes one SharedPreferences key as LiveData: each subclass supplies the typed read, and the
 * value is loaded at construction and again on every activation. While observers are active, a
 * change listener republishes the value whenever that key changes.
 */
package com.torvifen.base.storage

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import androidx.lifecycle.LiveData

abstract class SharedPreferenceLiveData<T>(val sharedPrefs: SharedPreferences, val key: String, val defValue: T) : LiveData<T>() {
    init {
        value = getValueFromPreferences(key, defValue)
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * lambda passed inline could be collected and stop firing.
     */
    private val preferenceChangeListener = OnSharedPreferenceChangeListener{ _, changedKey ->
        if(changedKey == key) {
            value = getValueFromPreferences(key, defValue)
        }
    }

    abstract fun getValueFromPreferences(key: String, defValue: T):T

    override fun onActive() {
        super.onActive()
        // Registered only while active, so the value is read again here to pick up changes made
        // while inactive.
        value = getValueFromPreferences(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onInactive()
    }
}
