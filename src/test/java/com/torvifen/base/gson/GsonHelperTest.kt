/*
 * Checks GsonHelper's file, string and result-wrapping helpers, with Note as the payload.
 * Note.secret carries NoSerialize, so every path that skips it reads back a Note whose secret is
 * null. JUnit makes a new instance for each test, so each test gets its own temporary directory.
 */
package com.torvifen.base.gson

import com.google.gson.reflect.TypeToken
import com.torvifen.base.network.Result
import java.io.StringReader
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * secret defaults to null, which is the value it takes when the field is absent from the JSON.
 */
data class Note(val name: String, val n: Int, @NoSerialize val secret: String? = null)

class GsonHelperTest {
    private val dir = Files.createTempDirectory("gson").toFile()
    private val note = Note("a", 1, "s")

    /**
     * A parameterized token for List<Note>, cast to TypeToken<Any> so it fits the helper
     * signatures.
     */
    @Suppress("UNCHECKED_CAST")
    private val listToken = TypeToken.getParameterized(List::class.java, Note::class.java) as TypeToken<Any>

    @Test
    fun objectsRoundTripThroughFilesWithoutNoSerializeFields() {
        val file = dir.resolve("note.json")
        assertTrue(GsonHelper.writeJsonFile(file, note, true))
        assertFalse(file.readText().contains("secret"))
        // Reading back gives the note without its secret, since the field was never written.
        assertEquals(note.copy(secret = null), GsonHelper.getJsonFromFile(file.path, Note("", 0)))

        assertTrue(GsonHelper.writeJsonFile(file.path, listOf(note), listToken, false))
        assertEquals(listOf(note.copy(secret = null)), GsonHelper.getJsonFromFile(file, listToken))
    }

    @Test
    fun missingBadOrUnwritableFilesGiveNullOrFalse() {
        // A missing file gives null through both read overloads, and a truncated array "[1," gives
        // null as well.
        assertNull(GsonHelper.getJsonFromFile(dir.resolve("none.json"), note))
        assertNull(GsonHelper.getJsonFromFile(dir.resolve("none.json").path, listToken))
        val bad = dir.resolve("bad.json").apply { writeText("[1,") }
        assertNull(GsonHelper.getJsonFromFile(bad, note))
        // The "no" directory doesn't exist, so both write overloads report false instead of
        // throwing.
        assertFalse(GsonHelper.writeJsonFile(dir.resolve("no/dir.json"), note, false))
        assertFalse(GsonHelper.writeJsonFile(dir.resolve("no/dir.json"), note, listToken, false))
    }

    @Test
    fun resultsCarryPayloadsOfTheGivenClass() {
        // The payload sits under "data" and comes back inside Result.Success.
        val one = GsonHelper.fromJsonObject(StringReader("""{"data":{"name":"a","n":1}}"""), Note::class.java)
        assertEquals(Note("a", 1), (one as Result.Success).data)
        val many = GsonHelper.fromJsonArray(StringReader("""{"data":[{"name":"a","n":1},{"name":"b","n":2}]}"""), Note::class.java)
        assertEquals(listOf(Note("a", 1), Note("b", 2)), (many as Result.Success).data)
        // The expected string pins the format Success[data=...].
        assertEquals("Success[data=[Note(name=a, n=1, secret=null), Note(name=b, n=2, secret=null)]]", many.toString())
    }

    @Test
    fun stringsSkipNoSerializeOnlyInToJson() {
        // toJson drops the marked field while dump keeps it, printed with a space after the colon.
        val json = GsonHelper.toJson(listOf(note))!!
        assertFalse(json.contains("secret"))
        assertTrue(GsonHelper.dump(note)!!.contains("\"secret\": \"s\""))
        assertEquals(listOf(note.copy(secret = null)), GsonHelper.fromJson(json, listToken.type))
    }
}
