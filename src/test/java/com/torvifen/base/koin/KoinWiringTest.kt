/*
 * Checks the Koin wiring from KoinModuleFactory and the BaseSpRepos singleton. Koin is started and
 * stopped twice to show that a fresh start still resolves SharedPreferences backed by the
 * "CommonBaseLibPrefs" file.
 */
package com.torvifen.base.koin

import android.content.SharedPreferences
import com.torvifen.base.repos.BaseSpRepos
import com.torvifen.base.utils.BaseContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KoinWiringTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun everyStartGivesTheCommonBaseLibPrefs() {
        BaseContext.init(app)
        // Each run writes its number through the Koin-provided prefs and reads it straight from
        // the named file, so run 2 proves the second start binds the same file.
        for (run in 1..2) {
            val prefs = startKoin { modules(KoinModuleFactory.getInstance().getAllModules()) }
                .koin.get<SharedPreferences>()
            prefs.edit().putInt("run", run).commit()
            assertEquals(run, app.getSharedPreferences("CommonBaseLibPrefs", 0).getInt("run", 0))
            stopKoin()
        }
    }

    @Test
    fun spReposKeepsOneInstance() {
        val first = BaseSpRepos.getInstance(app.getSharedPreferences("a", 0))
        // A second call with other preferences still returns the first instance.
        assertSame(first, BaseSpRepos.getInstance(app.getSharedPreferences("b", 0)))
    }
}
