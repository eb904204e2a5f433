/*
 * Gives view models three ways to start coroutines in viewModelScope, so each job is cancelled
 * when the view model is cleared. The three ways are the scope's default main dispatcher, the IO
 * dispatcher, or IO with failures routed to a callback.
 */
package com.torvifen.base.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {

    fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            block()
        }
    }

    fun launchOnIO(block: suspend CoroutineScope.() -> Unit) {
        // Unlike request, nothing here catches a throw from block.
        viewModelScope.launch(Dispatchers.IO) {
            block()
        }
    }

    /**
     * Runs [execute] on the IO dispatcher and hands any failure to [onError]; a cancellation is
     * passed on, not handed to it.
     */
    fun request(
        onError: (Throwable) -> Unit = {},
        execute: suspend CoroutineScope.() -> Unit
    ) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    execute()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // withContext has returned by this point, so onError runs on the scope's main
                // dispatcher and may update UI state.
                onError(e)
            }
        }
    }
}
