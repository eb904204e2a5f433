/*
 * Routes logging either through the Orhanobut Logger when developer is true, or through
 * android.util.Log when isLogDebug is true. initLogStatus computes isLogDebug from two system
 * properties plus forceDebug. registerLogSwitchObserver reruns that computation whenever a watched
 * system setting changes. All state lives in shared companion fields, so forceDebug must be set
 * before initLogStatus, and formatStrategy before developer.
 */
package com.torvifen.base.utils

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.torvifen.base.system.SystemPropertyUtils

class LogUtils {
    companion object {
        private const val TAG_FORMAT = "%s_%s"
        private const val ASSERT_PANIC_LOG = "persist.sys.assert.panic"
        private const val ASSERT_ENABLE_LOG = "persist.sys.assert.enable"

        /**
         * Stays false until initLogStatus runs; it gates every android.util.Log branch and both
         * Exception overloads of e.
         */
        var isLogDebug: Boolean = false
        /**
         * Joined to each caller tag by TAG_FORMAT, so tag Net logs under CommonBaseLib_Net.
         */
        var rootTag: String = "CommonBaseLib"
        /**
         * Read only by initLogStatus, so a change takes effect on the next call there.
         */
        var forceDebug: Boolean = false
        /**
         * If this is still null when developer becomes true, the setter adds no adapter.
         */
        var formatStrategy: PrettyFormatStrategy? = null
        var developer: Boolean = false
            set(value) {
                // Assigning true adds a fresh adapter each time; assigning false adds nothing and
                // removes nothing here.
                field = value
                if (developer) {
                    // Inside apply, this is the strategy, passed as the adapter's format.
                    formatStrategy?.apply {
                        // The adapter keeps the value it was added with
                        Logger.addLogAdapter(object : AndroidLogAdapter(this) {
                            override fun isLoggable(priority: Int, tag: String?): Boolean {
                                return value
                            }
                        })
                    }
                }
            }

        @JvmStatic
        fun initLogStatus() {
            // Either property being true, or forceDebug, enables debug logging; a failed read
            // counts as false.
            val qeOn = isAssertPanicLog(ASSERT_PANIC_LOG)
            val qeOnMtk = isAssertPanicLog(ASSERT_ENABLE_LOG)
            Log.i(rootTag, "initLogStatus qeOn=$qeOn qeOnMtk=$qeOnMtk")
            isLogDebug = qeOn || qeOnMtk || forceDebug
        }

        @JvmStatic
        fun v(tag: String, content: String) {
            // Developer mode is checked first and ignores isLogDebug; Logger.t sets the tag for
            // the following Logger call.
            if (developer) {
                Logger.t(tag)
                Logger.v(content)
            } else if (isLogDebug) {
                Log.v(String.format(TAG_FORMAT, rootTag, tag), content)
            }
        }

        /**
         * From Kotlin, a call without a throwable resolves to the two-argument overload, so this
         * one runs when e is passed explicitly. The developer branch drops e.
         */
        @JvmStatic
        fun v(tag: String, content: String, e: Throwable? = null) {
            if (developer) {
                Logger.t(tag)
                Logger.v(content)
            } else if (isLogDebug) {
                // A null throwable takes the two-argument Log call; the same split repeats in the
                // d, i, w and e overloads below.
                if (e != null) {
                    Log.v(String.format(TAG_FORMAT, rootTag, tag), content, e)
                } else {
                    Log.v(String.format(TAG_FORMAT, rootTag, tag), content)
                }
            }
        }

        @JvmStatic
        fun d(tag: String, content: String) {
            if (developer) {
                Logger.t(tag)
                Logger.d(content)
            } else if (isLogDebug) {
                Log.d(String.format(TAG_FORMAT, rootTag, tag), content)
            }
        }

        @JvmStatic
        fun d(tag: String, content: String, e: Throwable? = null) {
            if (developer) {
                Logger.t(tag)
                Logger.d(content)
            } else if (isLogDebug) {
                if (e != null) {
                    Log.d(String.format(TAG_FORMAT, rootTag, tag), content, e)
                } else {
                    Log.d(String.format(TAG_FORMAT, rootTag, tag), content)
                }
            }
        }

        @JvmStatic
        fun i(tag: String, content: String) {
            if (developer) {
                Logger.t(tag)
                Logger.i(content)
            } else if (isLogDebug) {
                Log.i(String.format(TAG_FORMAT, rootTag, tag), content)
            }
        }

        @JvmStatic
        fun i(tag: String, content: String, e: Throwable? = null) {
            if (developer) {
                Logger.t(tag)
                Logger.i(content)
            } else if (isLogDebug) {
                if (e != null) {
                    Log.i(String.format(TAG_FORMAT, rootTag, tag), content, e)
                } else {
                    Log.i(String.format(TAG_FORMAT, rootTag, tag), content)
                }
            }
        }

        @JvmStatic
        fun w(tag: String, content: String) {
            if (developer) {
                Logger.t(tag)
                Logger.w(content)
            } else if (isLogDebug) {
                Log.w(String.format(TAG_FORMAT, rootTag, tag), content)
            }
        }

        @JvmStatic
        fun w(tag: String, content: String, e: Throwable? = null) {
            if (developer) {
                Logger.t(tag)
                Logger.w(content)
            } else if (isLogDebug) {
                if (e != null) {
                    Log.w(String.format(TAG_FORMAT, rootTag, tag), content, e)
                } else {
                    Log.w(String.format(TAG_FORMAT, rootTag, tag), content)
                }
            }
        }

        @JvmStatic
        fun e(tag: String, content: String) {
            if (developer) {
                Logger.t(tag)
                Logger.e(content)
            } else if (isLogDebug) {
                Log.e(String.format(TAG_FORMAT, rootTag, tag), content)
            }
        }

        @JvmStatic
        fun e(tag: String, content: String, e: Throwable? = null) {
            if (developer) {
                Logger.t(tag)
                Logger.e(content)
            } else if (isLogDebug) {
                if (e != null) {
                    Log.e(String.format(TAG_FORMAT, rootTag, tag), content, e)
                } else {
                    Log.e(String.format(TAG_FORMAT, rootTag, tag), content)
                }
            }
        }

        @JvmStatic
        fun e(tag: String, e: Exception) {
            // The isLogDebug check runs before delegating, so in developer mode with isLogDebug
            // false nothing is logged; a null message also logs nothing.
            if (isLogDebug) {
                e.message?.apply {
                    // Here this is the message String, so the call resolves to the two-argument e
                    // overload.
                    e(tag, this)
                }
            }
        }

        @JvmStatic
        fun e(tag: String, content: String, e: Exception) {
            if (isLogDebug) {
                // A null message is rendered as the text null, so content Load failed gives Load
                // failed e=null.
                e(tag, "$content e=${e.message}")
            }
        }

        @JvmStatic
        fun getThreadName(): String {
            // Returns an empty string when debug logging is off, which skips the stack walk.
            if (!isLogDebug) {
                return ""
            }

            val sb = StringBuilder()
            try {
                sb.append(Thread.currentThread().name).append("-> ")
                // Index 3 of the current thread's stack is a frame above this method. The result
                // reads like main-> onCreate() with a trailing space.
                sb.append(Thread.currentThread().stackTrace[3].methodName).append("()").append(" ")
            } catch (e: Exception) {
                Log.e("${rootTag}_LogHelper", e.message ?: "")
            }
            return sb.toString()
        }

        /**
         * Any exception from the property read is logged and treated as false.
         */
        private fun isAssertPanicLog(property: String): Boolean {
            try {
                return SystemPropertyUtils.getBoolean(property, false)
            } catch (e: Exception) {
                Log.e(rootTag, "isAssertPanic error: ${e.message}")
            }
            return false
        }

        /**
         * Each call registers another observer on the setting and its descendants. onChange runs
         * on the main looper and recomputes isLogDebug from the properties, not from the setting's
         * own value.
         */
        fun registerLogSwitchObserver(context: Context) {
            val logSwitch = "log_switch_type"
            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor(logSwitch),
                true,
                object : ContentObserver(Handler(Looper.getMainLooper())) {
                    override fun onChange(selfChange: Boolean) {
                        initLogStatus()
                    }
                })
        }
    }
}
