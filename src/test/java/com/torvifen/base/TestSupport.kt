package com.torvifen.base

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, as an app's main thread would. */
fun idleUntil(done: () -> Boolean) {
    // The wait is capped at 10 seconds, so a condition that never holds fails the test instead of
    // hanging it.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets background threads post their work before the next idle.
        Thread.sleep(5)
    }
    // The condition is checked once more, so one met on the last pass still passes.
    assertTrue("timed out", done())
}

/** A LifecycleOwner whose state the test moves. */
class TestOwner : LifecycleOwner {
    val registry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = registry
    fun move(state: Lifecycle.State) = registry.setCurrentState(state)
}
