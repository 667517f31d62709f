/*
 * Page reads as Flows, which Room runs again and re-emits whenever the pages table changes, so
 * collectors see later inserts without asking again.
 */
package dev.leo.loshipeo.db.daos

import androidx.room.Dao
import androidx.room.Query
import dev.leo.loshipeo.db.entities.Page
import kotlinx.coroutines.flow.Flow

@Dao
interface PagesDao : BaseDao<Page> {
    /**
     * The ids of the news' pages, in page-number order.
     */
    @Query("SELECT id FROM pages WHERE news_id = :newsId ORDER BY number")
    fun getPageFromNews(newsId: Int): Flow<List<Int>>

    @Query("SELECT * FROM pages WHERE id = :pageId")
    fun getPage(pageId: Int): Flow<Page>
}
