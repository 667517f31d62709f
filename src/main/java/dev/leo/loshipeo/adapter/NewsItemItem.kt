/*
 * Groupie list item that shows one News entry in the news_item layout. It shows the title on a
 * background in the tag's colour, the view count, and an image that Coil loads from a URL built
 * from imageId. Tapping the row passes the news to the click callback. Rows are matched by news id
 * and count as unchanged while countView stays the same.
 */
package dev.leo.loshipeo.adapter

import android.graphics.Color
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import coil.Coil
import coil.request.ImageRequest
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import dev.leo.loshipeo.R
import dev.leo.loshipeo.db.entities.News
import dev.leo.loshipeo.db.entities.Tag
import kotlinx.android.synthetic.main.news_item.view.*

class NewsItemItem(
    val click: (News) -> Unit,
    val news: News,
    private val tag: Tag
) : Item() {
    override fun getLayout() = R.layout.news_item

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        val view = viewHolder.itemView

        view.tv_title.text = news.title ?: ""
        // A null countView is shown as 0.
        view.tv_views.text = (news.countView ?: 0).toString()
        // Color.parseColor throws IllegalArgumentException if tag.color is not a valid colour
        // string such as "#RRGGBB".
        view.tv_title.setBackgroundColor(Color.parseColor(tag.color))
        Log.d(
            "IMAGE",
            "https://files.example/internetgratis/public//api/file/${news.imageId}"
        )
        val imageUrl = "https://files.example/internetgratis/public//api/file/${news.imageId}"
        val context = view.imv_picture.context
        // The placeholder shows while loading and stays if the request fails.
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context)
                .data(imageUrl)
                .target(view.imv_picture)
                .placeholder(R.drawable.placeholder_portrait)
                .error(R.drawable.placeholder_portrait)
                .crossfade(true)
                .build()
        )
        view.setOnClickListener { click(news) }
    }


    // The unchecked cast means comparing against an Item of another type throws
    // ClassCastException.
    override fun isSameAs(other: com.xwray.groupie.Item<*>) = (other as NewsItemItem).news.id == news.id

    // Only countView is compared, so a changed title or image alone does not cause a rebind.
    override fun hasSameContentAs(other: com.xwray.groupie.Item<*>) =
        (other as NewsItemItem).news.countView == news.countView
}
