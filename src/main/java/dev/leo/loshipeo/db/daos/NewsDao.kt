/*
 * Room access to the news table: it keeps BaseDao's operations for News and adds a lookup by tag
 * id.
 */
package dev.leo.loshipeo.db.daos

import androidx.room.Dao
import androidx.room.Query
import dev.leo.loshipeo.db.entities.News

@Dao
interface NewsDao : BaseDao<News> {
    /**
     * An exact match on tags_id; Room returns an empty list when no row has that tag.
     */
    @Query("SELECT * FROM news WHERE tags_id = :tag")
    fun getNewsByTag(tag: Int): List<News>
}
