/*
 * Checks the SharedPreferences-backed LiveData types and ZipUtils. follow drives one LiveData type
 * through a fixed script of writes and lifecycle moves and compares what its observer saw. tree
 * builds a small file tree in a temporary directory, which the zip tests pack, unpack and compare
 * byte for byte. ZipUtils.stopFlag is shared state and is put back to false in a finally block.
 */
package com.torvifen.base.storage

import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import com.torvifen.base.TestOwner
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageJobsTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("live", 0)
    private val tmp = Files.createTempDirectory("zip").toFile()

    /**
     * live builds the LiveData for a key, put writes one value, def is its default, and a and b
     * are two different values.
     */
    private fun <T> follow(live: (String) -> LiveData<T>, put: SharedPreferences.Editor.(String, T) -> Unit, def: T, a: T, b: T) {
        // Clearing the file first keeps values from an earlier call out of this one.
        prefs.edit().clear().apply { put("k", a) }.commit()
        // The value is read with no observer attached, so the default must be present right after
        // construction.
        assertEquals(def, live("absent").value)
        val owner = TestOwner()
        val seen = mutableListOf<T>()
        live("k").observe(owner) { seen += it }
        owner.move(Lifecycle.State.RESUMED)
        prefs.edit().apply { put("k", b) }.commit()
        // CREATED is inactive for LiveData: the write of a is held back and delivered on the move
        // to RESUMED, giving [a, b, a].
        owner.move(Lifecycle.State.CREATED)
        prefs.edit().apply { put("k", a) }.commit()
        owner.move(Lifecycle.State.RESUMED)
        assertEquals(listOf(a, b, a), seen)
        // Destroying the owner removes the observer, so later calls writing to the same file don't
        // reach it.
        owner.move(Lifecycle.State.DESTROYED)
    }

    @Test
    fun prefsLiveDataGivesStoredValueAndEveryChange() {
        follow({ SharedPreferenceIntLiveData(prefs, it, -1) }, { k, v -> putInt(k, v) }, -1, 1, 2)
        follow({ SharedPreferenceLongLiveData(prefs, it, -1L) }, { k, v -> putLong(k, v) }, -1L, 1L, 2L)
        follow({ SharedPreferenceStringLiveData(prefs, it, "none") }, { k, v -> putString(k, v) }, "none", "a", "b")
        follow({ SharedPreferenceStringSetLiveData(prefs, it, setOf()) }, { k, v -> putStringSet(k, v) }, setOf(), setOf("a"), setOf("b"))
    }

    /**
     * Makes a folder holding a subfolder file, a plain file and a non-ASCII file name, plus a
     * loose binary file; the folder and the loose file are the zip inputs.
     */
    private fun tree(): List<File> {
        val folder = tmp.resolve("in/folder").apply { resolve("sub").mkdirs() }
        folder.resolve("sub/a.txt").writeText("alpha")
        folder.resolve("b.txt").writeText("beta")
        folder.resolve("数据é.txt").writeText("gamma")
        // it.toByte() wraps past 127, so the 3000 bytes cycle through every byte value.
        return listOf(folder, tmp.resolve("in/loose.txt").apply { writeBytes(ByteArray(3000) { it.toByte() }) })
    }

    @Test
    fun zipRoundTripsFilesAndFolders() {
        val progress = mutableListOf<Int>()
        val listener = object : ZipListener {
            override fun zipProgress(zipProgress: Int) { progress += zipProgress }
        }
        val zip = tmp.resolve("a.zip")
        val files = tree()
        ZipUtils.zipFiles(files, zip, listener)
        // The listener is expected to reach 100 at some point.
        assertEquals(100, progress.max())
        ZipUtils.upZipFile(zip, tmp.resolve("出").path)
        // Entry names are relative to each input's parent, so folder contents sit under "folder/"
        // and the loose file at the root.
        val names = setOf("folder/sub/a.txt", "folder/b.txt", "folder/数据é.txt", "loose.txt")
        for (name in names) {
            assertArrayEquals(tmp.resolve("in/$name").readBytes(), tmp.resolve("出/$name").readBytes())
        }
        assertEquals(names, ZipUtils.getEntriesNames(zip)!!.toSet())
        // Only sub/a.txt is extracted for "a.txt", and it keeps its folder path under the target.
        val selected = ZipUtils.upZipSelectedFile(zip, tmp.resolve("sel").path, "a.txt")!!
        assertEquals(listOf(tmp.resolve("sel/folder/sub/a.txt")), selected)

        // Zipping again with a comment overwrites a.zip; it holds the same four file entries and
        // no folder entries.
        ZipUtils.zipFiles(files, zip, "made here", listener)
        assertEquals("made here", ZipFile(zip).use { it.comment })
        assertEquals(4, ZipFile(zip).use { it.size() })
    }

    @Test
    fun folderEntriesAreMadeAndEntriesOutsideTheTargetSkipped() {
        // A hand-built archive with an entry that climbs out of the target, an explicit folder
        // entry and a file inside that folder.
        val zip = tmp.resolve("evil.zip")
        ZipOutputStream(zip.outputStream()).use {
            for (name in listOf("../x.txt", "d/", "d/ok.txt")) {
                it.putNextEntry(ZipEntry(name))
                if (!name.endsWith("/")) it.write(1)
            }
        }
        ZipUtils.upZipFile(zip, tmp.resolve("t").path)
        // "../x.txt" would land in tmp if followed; it must be skipped while d/ok.txt is still
        // written.
        assertFalse(tmp.resolve("x.txt").exists())
        assertTrue(tmp.resolve("t/d/ok.txt").exists())
        ZipUtils.upZipSelectedFile(zip, tmp.resolve("s").path, "x")
        assertFalse(tmp.resolve("x.txt").exists())
    }

    @Test
    fun stopFlagStopsBothZipForms() {
        val files = tree()
        val listener = object : ZipListener {
            override fun zipProgress(zipProgress: Int) {}
        }
        try {
            // With the flag set before the call, both overloads produce archives with no entries.
            ZipUtils.stopFlag = true
            ZipUtils.zipFiles(files, tmp.resolve("a.zip"), listener)
            ZipUtils.zipFiles(files, tmp.resolve("b.zip"), "c", listener)
        } finally {
            ZipUtils.stopFlag = false
        }
        assertEquals(0, ZipFile(tmp.resolve("a.zip")).use { it.size() })
        assertEquals(0, ZipFile(tmp.resolve("b.zip")).use { it.size() })
    }
}
