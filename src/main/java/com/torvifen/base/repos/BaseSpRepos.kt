/*
 * Repository over SharedPreferences that can only be created through its companion
 * SingletonHolderSingleArg, because its constructor is private.
 */
package com.torvifen.base.repos

import android.content.SharedPreferences
import com.torvifen.base.utils.SingletonHolderSingleArg

open class BaseSpRepos private constructor(private val prefs: SharedPreferences) : IRepository {

    companion object : SingletonHolderSingleArg<BaseSpRepos, SharedPreferences>(::BaseSpRepos)
}
