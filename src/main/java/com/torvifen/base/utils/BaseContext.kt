/*
 * Holds one process-wide application Context; init must run before context is read, or the
 * lateinit read throws.
 */
package com.torvifen.base.utils

import android.content.Context

class BaseContext {
    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun init(context: Context) {
            appContext = context
        }

        @JvmStatic
        val context: Context
            get() = appContext

    }

}
