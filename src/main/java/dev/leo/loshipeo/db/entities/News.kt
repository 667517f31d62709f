/*
 * One news item, shared by Gson parsing and the Room news table. SerializedName maps snake_case
 * JSON keys to the properties, and ColumnInfo gives the matching column names. The nested tags
 * object and the pages list are marked Ignore. Room therefore stores only tagsId, which
 * NewsDao.getNewsByTag filters on, and pages rows carry their own news_id instead.
 */
package dev.leo.loshipeo.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "news")
data class News(
    @ColumnInfo var content: String = "",

    @SerializedName("count_view")
    @ColumnInfo(name = "count_view")
    var countView: Int? = 0,

    @SerializedName("date_format")
    @ColumnInfo(name = "date_format")
    var dateFormat: String = "",

    @PrimaryKey(autoGenerate = false)
    var id: Int = 0,

    @SerializedName("tags_id")
    @ColumnInfo(name = "tags_id")
    var tagsId: Int = 0,

    @Ignore var tags: Tag = Tag(),

    @SerializedName("image_id")
    @ColumnInfo(name = "image_id")
    var imageId: String? = "",

    @ColumnInfo var isRecent: Boolean = false,
    @ColumnInfo var number: Int? = 0,

    @Ignore var pages: List<Page> = emptyList(),
    @ColumnInfo(name = "published") var published: Int = 0,
    @ColumnInfo var text: String = "",
    @ColumnInfo var title: String? = "",

    @SerializedName("total_pages")
    @ColumnInfo(name = "total_pages")
    var totalPages: Int = 0
)
