/*
 * Declares a Koin module that provides one SharedPreferences instance, opened privately under
 * COMMON_BASE_LIB_PREFS from BaseContext's context when first resolved.
 */
package com.torvifen.base.koin

import android.content.Context
import android.content.SharedPreferences
import com.torvifen.base.utils.BaseContext
import org.koin.dsl.module

const val COMMON_BASE_LIB_PREFS = "CommonBaseLibPrefs"

val localModule = module {
    single<SharedPreferences> {
        BaseContext.context.getSharedPreferences(
            COMMON_BASE_LIB_PREFS, Context.MODE_PRIVATE)
    }
}
