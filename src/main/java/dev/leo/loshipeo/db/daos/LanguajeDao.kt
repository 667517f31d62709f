/*
 * Reads every language row in one blocking call, which Room refuses on the main thread.
 */
package dev.leo.loshipeo.db.daos

import androidx.room.Dao
import androidx.room.Query
import dev.leo.loshipeo.db.entities.Languaje

@Dao
interface LanguajeDao : BaseDao<Languaje> {
    @Query("SELECT * FROM languaje")
    fun getLanguages(): List<Languaje>
}
