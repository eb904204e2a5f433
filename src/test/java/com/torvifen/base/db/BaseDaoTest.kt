/*
 * Checks every BaseDao method a Room DAO inherits against an in-memory database. names() renders
 * the table in id order as id followed by name, so each assertion shows the whole table after one
 * step. Main-thread queries are allowed because runBlocking runs all DAO calls on the test thread.
 */
package com.torvifen.base.db

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@Entity
data class Item(@PrimaryKey val id: Int, val name: String)

@Dao
interface ItemDao : BaseDao<Item> {
    @Query("SELECT * FROM Item ORDER BY id")
    fun all(): List<Item>
}

@Database(entities = [Item::class], version = 1, exportSchema = false)
abstract class ItemDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
}

@RunWith(RobolectricTestRunner::class)
class BaseDaoTest {
    @Test
    fun everyBaseDaoCallChangesRows() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ItemDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.itemDao()
        fun names() = dao.all().joinToString(",") { "${it.id}${it.name}" }

        dao.insert(Item(1, "a"))
        dao.insertList(listOf(Item(2, "b"), Item(3, "c"), Item(4, "d"), Item(5, "e")))
        assertEquals("1a,2b,3c,4d,5e", names())
        // Inserting an id that already exists replaces the row, turning "1a" into "1A" instead of
        // failing.
        dao.insert(Item(1, "A"))
        assertEquals("1A,2b,3c,4d,5e", names())
        dao.update(Item(2, "B"))
        // Item 9 has no row, so updateList changes only id 3 and adds nothing.
        dao.updateList(listOf(Item(3, "C"), Item(9, "z")))
        assertEquals("1A,2B,3C,4d,5e", names())
        dao.delete(Item(1, "A"))
        assertEquals("2B,3C,4d,5e", names())
        dao.deleteList(listOf(Item(2, "B"), Item(3, "C")))
        assertEquals("4d,5e", names())
        // deleteSome takes an array rather than a list; after it only "5e" remains.
        dao.deleteSome(arrayOf(Item(4, "d")))
        assertEquals("5e", names())
        db.close()
    }
}
