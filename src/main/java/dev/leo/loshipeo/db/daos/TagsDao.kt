/*
 * Tag reads. Room stores a Boolean as 0 or 1, which is why picked rows are matched with selected =
 * 1.
 */
package dev.leo.loshipeo.db.daos

import androidx.room.Dao
import androidx.room.Query
import dev.leo.loshipeo.db.entities.Tag

@Dao
interface TagsDao : BaseDao<Tag> {
    @Query("SELECT * FROM tags")
    fun getTags(): List<Tag>

    /**
     * Only the picked tags.
     */
    @Query("SELECT * FROM tags WHERE selected = 1")
    suspend fun getTagsList(): List<Tag>
}
