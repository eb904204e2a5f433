/*
 * Declares generic Room DAO operations that a concrete @Dao interface inherits by fixing T to an
 * entity type. Room generates the bodies, and since they are suspend functions, callers must await
 * them from a coroutine.
 */
package com.torvifen.base.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Dao
interface BaseDao<T> {
    /**
     * REPLACE removes a row whose key conflicts and inserts the new one, so inserting an existing
     * entity overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(element: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertList(list: List<T>)

    /**
     * Room matches the rows to delete or update by each element's primary key.
     */
    @Delete
    suspend fun deleteList(element: List<T>)

    @Delete
    suspend fun delete(element: T)

    @Delete
    suspend fun deleteSome(element: Array<T>)

    @Update
    suspend fun update(element: T)

    @Update
    suspend fun updateList(element: List<T>)
}
