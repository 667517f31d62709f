/*
 * One page of a news item, used both for Gson parsing and for the Room pages table, with newsId
 * pointing at the owning News.id. newsId and tagId have no SerializedName, so Gson reads them only
 * from keys named exactly newsId and tagId.
 */
package dev.leo.loshipeo.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "pages")
data class Page(
    @ColumnInfo(name = "news_id") var newsId: Int = 0,
    @ColumnInfo var content: String? = "",

    @SerializedName("content_id")
    @ColumnInfo(name = "content_id")
    var contentId: Int = 0,

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo var id: Int = 0,

    @SerializedName("image_id")
    @ColumnInfo(name = "image_id")
    var imageId: Int? = 0,

    @SerializedName("link_button")
    @ColumnInfo(name = "link_button")
    var linkButton: String? = "",

    @ColumnInfo var number: Int = 0,

    @SerializedName("text_button")
    @ColumnInfo(name = "text_button")
    var textButton: String? = "",

    @ColumnInfo var title: String? = "",
    @ColumnInfo(name = "tag_id") var tagId: Int = 0
)
