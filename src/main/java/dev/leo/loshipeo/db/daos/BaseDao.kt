/*
 * Room writes shared by the DAOs. The two list inserts differ only in what they do with a primary
 * key that already exists, and update is blocking, so it must run off the main thread.
 */
package dev.leo.loshipeo.db.daos

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {
    /**
     * Replaces the rows that exist.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(items: List<T>)

    /**
     * Keeps the rows that exist, so their local columns survive a refresh.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertInore(items: List<T>)

    @Update
    fun update(item: T)
}
