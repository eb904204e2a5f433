/*
 * Exercises the library's app-level helpers under Robolectric: view-model coroutine launchers,
 * permission wrappers, toasts, density conversions, system properties and the logging switch.
 * setUp hands the Robolectric application to BaseContext before every test, and the context-free
 * calls here (toast(id = ...), DensityUtils) run after it. Tests that wait on work from other
 * threads pump the main looper through idleUntil so that posted callbacks actually run. LogUtils
 * flags are process-wide, so the logging test puts them back to off in a finally block.
 */
package com.torvifen.base

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torvifen.base.android.BaseViewModel
import com.torvifen.base.ext.checkSelfPermissionCompat
import com.torvifen.base.ext.longToast
import com.torvifen.base.ext.requestPermissionsCompat
import com.torvifen.base.ext.shouldShowRequestPermissionRationaleCompat
import com.torvifen.base.ext.toast
import com.torvifen.base.ext.toastOnUI
import com.torvifen.base.system.DensityUtils
import com.torvifen.base.system.SystemPropertyUtils
import com.torvifen.base.utils.BaseContext
import com.torvifen.base.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so every test starts with BaseContext pointing at this application.
     */
    @Before
    fun setUp() = BaseContext.init(app)

    @Test
    fun viewModelRunsBlocksOnTheirThreadsAndReportsErrorsOnMain() {
        // Under Robolectric's default looper mode the test thread is the main looper's thread, so
        // this is what launchOnUI and the error callback are expected to run on.
        val main = Thread.currentThread()
        // Slot 0 is filled by launchOnUI, slot 1 by launchOnIO and slot 2 by the error callback of
        // the failing request.
        val threads = arrayOfNulls<Thread>(3)
        val errors = mutableListOf<String?>()
        var quietDone = false
        val model = object : BaseViewModel() {}
        model.launchOnUI { threads[0] = Thread.currentThread() }
        model.launchOnIO { threads[1] = Thread.currentThread() }
        // The block throws through error("boom"), so the error callback receives an
        // IllegalStateException whose message is "boom".
        model.request({ errors += it.message; threads[2] = Thread.currentThread() }) { error("boom") }
        // This block completes normally, so its error callback must never add "quiet"; the final
        // check expects only "boom".
        model.request({ errors += "quiet" }) { quietDone = true }
        idleUntil { threads.all { it != null } && quietDone }
        // The extra sleep and one more idle let any late callback, such as a stray "quiet" error,
        // be posted and run before errors is compared.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(main, threads[0])
        assertNotSame(main, threads[1])
        assertSame(main, threads[2])
        assertEquals(listOf("boom"), errors)
    }

    @Test
    fun permissionsAreReadAndRequested() {
        // setup() drives the activity to resumed; it is the one passed to the rationale and
        // request wrappers, while host is never attached and only serves as receiver.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = AppCompatActivity()
        assertEquals(PackageManager.PERMISSION_DENIED, host.checkSelfPermissionCompat(CAMERA))
        // The answer for host flips once the application shadow grants CAMERA, so the check
        // follows the application's permission state.
        shadowOf(app).grantPermissions(CAMERA)
        assertEquals(PackageManager.PERMISSION_GRANTED, host.checkSelfPermissionCompat(CAMERA))
        assertFalse(host.shouldShowRequestPermissionRationaleCompat(activity, CAMERA))
        // The shadow keeps the last request, so its code 7 and its permission array can be
        // compared with what was passed.
        host.requestPermissionsCompat(activity, arrayOf(CAMERA), 7)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(7, request.requestCode)
        assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
    }

    @Test
    fun toastsShowTextAndDurationAndCancelTheLast() {
        app.toast("hello")
        val first = ShadowToast.getLatestToast()
        assertEquals("hello" to Toast.LENGTH_SHORT, ShadowToast.getTextOfLatestToast() to first.duration)
        // Showing a second toast is expected to cancel the first one, which the isCancelled check
        // confirms.
        toast(id = android.R.string.ok)
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(first).isCancelled)
        app.longToast("long")
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        // The toast is asked for from an IO thread; idleUntil pumps the main looper until its text
        // becomes the latest toast.
        CoroutineScope(Dispatchers.IO).launch { toastOnUI(id = android.R.string.cancel) }
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(android.R.string.cancel) }
    }

    /**
     * xhdpi has density 2, so 320 by 480 dp becomes 640 by 960 px.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-xhdpi")
    fun densityUsesTheContextMetrics() {
        // 10.3 dp times 2 is 20.6 px: dip2dx rounds to 21 while dp2px truncates to 20.
        assertEquals(21, DensityUtils.dip2dx(10.3f))
        assertEquals(20, DensityUtils.dp2px(10.3f))
        // 10.6 px divided by 2 is 5.3: px2dip truncates to 5, px2dp keeps the float.
        assertEquals(5, DensityUtils.px2dip(10.6f))
        assertEquals(5.3f, DensityUtils.px2dp(10.6f), 0.001f)
        // With a factor of 2, 12 sp becomes 24 px and 12 px becomes 6 sp; getFontScale is expected
        // to report that same 2.
        assertEquals(24, DensityUtils.sp2px(12f))
        assertEquals(6f, DensityUtils.px2sp(12f), 0.001f)
        assertEquals(640 to 960, DensityUtils.getScreenWidth() to DensityUtils.getScreenHeight())
        assertEquals(2f, DensityUtils.getFontScale(), 0.001f)
    }

    @Test
    fun systemPropertiesAreReadWrittenAndDefaulted() {
        // Values are written with the indexed set operator and read back as strings, then parsed
        // as Int and Long.
        SystemPropertyUtils["debug.torvifen.name"] = "v"
        SystemPropertyUtils["debug.torvifen.n"] = "42"
        assertEquals("v", SystemPropertyUtils["debug.torvifen.name"])
        assertEquals(42, SystemPropertyUtils.getInt("debug.torvifen.n", 0))
        assertEquals(42L, SystemPropertyUtils.getLong("debug.torvifen.n", 0))
        // For a key never set, every getter returns the default it was given.
        assertEquals("d", SystemPropertyUtils["debug.torvifen.none", "d"])
        assertEquals(3, SystemPropertyUtils.getInt("debug.torvifen.none", 3))
        assertEquals(4L, SystemPropertyUtils.getLong("debug.torvifen.none", 4))
        assertTrue(SystemPropertyUtils.getBoolean("debug.torvifen.none", true))
    }

    @Test
    fun logsOnlyWhenDebugIsOn() {
        try {
            // forceDebug only takes effect after initLogStatus; tags reach the log with the
            // "CommonBaseLib_" prefix.
            LogUtils.forceDebug = true
            LogUtils.initLogStatus()
            LogUtils.v("T", "1"); LogUtils.d("T", "2"); LogUtils.i("T", "3"); LogUtils.w("T", "4"); LogUtils.e("T", "5")
            assertEquals(listOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR),
                ShadowLog.getLogsForTag("CommonBaseLib_T").map { it.type })
            // Clearing the shadow log means the emptiness check below sees only output made after
            // debug was turned off.
            ShadowLog.clear()
            LogUtils.forceDebug = false
            LogUtils.initLogStatus()
            LogUtils.e("T", "6")
            assertTrue(ShadowLog.getLogsForTag("CommonBaseLib_T").isEmpty())
        } finally {
            LogUtils.forceDebug = false
            LogUtils.isLogDebug = false
        }
    }
}
