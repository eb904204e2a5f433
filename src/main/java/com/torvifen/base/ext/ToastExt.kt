/*
 * Shows toasts from a Context or any object, keeping one shared toast so each new message cancels
 * the one before. Every overload ends in Context.toast(String, Int), which calls makeToast.
 * makeToast builds the toast from BaseContext.context, not the receiver, and stores it in the
 * top-level toast field. toastOnUI switches to Dispatchers.Main before showing.
 */
package com.torvifen.base.ext

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.torvifen.base.utils.BaseContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Last toast shown, replaced on every makeToast call.
 */
var toast: Toast? = null

// Cancels the previous toast, if any, before showing the new one.
fun Context.toast(
    content: String,
    duration: Int = Toast.LENGTH_SHORT
) = toast?.also {
    it.cancel()
    makeToast(content, duration)
} ?: makeToast(content, duration)

/**
 * The resource id is resolved through the receiver's getString, though display then uses
 * BaseContext.context.
 */
fun Context.toast(
    @StringRes id: Int,
    duration: Int = Toast.LENGTH_SHORT
) = toast(this.getString(id), duration)

fun Any.toast(
    context: Context = BaseContext.context,
    content: String,
    duration: Int = Toast.LENGTH_SHORT
) = context.toast(content, duration)

fun Any.toast(
    context: Context = BaseContext.context,
    @StringRes id: Int,
    duration: Int = Toast.LENGTH_SHORT
) = context.toast(id, duration)

suspend fun Any.toastOnUI(
    context: Context = BaseContext.context,
    @StringRes id: Int,
    duration: Int = Toast.LENGTH_SHORT
) = withContext(Dispatchers.Main) {
    context.toast(id, duration)
}

fun Context.longToast(
    content: String
) = toast(content, Toast.LENGTH_LONG)

fun Context.longToast(
    @StringRes id: Int
) = toast(id, Toast.LENGTH_LONG)

fun Any.longToast(
    context: Context = BaseContext.context,
    content: String
) = context.longToast(content)

fun Any.longToast(
    context: Context = BaseContext.context,
    @StringRes id: Int
) = context.longToast(id)

private fun makeToast(content: String, duration: Int) {
    Toast.makeText(BaseContext.context, content, duration)
        .also {
            it.show()
            // Saved after show so the next toast call can cancel it.
            toast = it
        }
}
