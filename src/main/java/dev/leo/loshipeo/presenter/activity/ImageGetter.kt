/*
 * Supplies images for HTML shown in a TextView by returning an empty placeholder at once and
 * loading the real bitmap in the background. A coroutine fetches the URL with Coil and scales the
 * image to the screen width. On the main thread it then puts the image into the placeholder and
 * re-sets the TextView's text so it redraws. Until that happens the placeholder draws nothing.
 */
package dev.leo.loshipeo.presenter.activity

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageGetter(
    private val res: Resources,
    private val htmlTextView: TextView,
    private val context: Context
) : Html.ImageGetter {

    override fun getDrawable(url: String): Drawable? {
        val holder = BitmapDrawablePlaceHolder(res, null)
        GlobalScope.launch(Dispatchers.IO) {
            // Any failure is caught here and leaves the placeholder empty. This includes a result
            // that is not a SuccessResult or a drawable that is not a BitmapDrawable.
            runCatching {
                val loader = ImageLoader(context)
                val request = ImageRequest.Builder(context)
                    .allowHardware(false)
                    .data(url)
                    .build()
                val result = (loader.execute(request) as SuccessResult).drawable
                val bitmap = (result as BitmapDrawable).bitmap
                val urlDrawable = BitmapDrawable(res, bitmap)
                val width: Int = getScreenWidth() -150
                // Keeps the image's aspect ratio at the new width. On a 1080-pixel screen the
                // width is 930, and a 600×400 image gives 930 / 1.5 = 620.
                val height = (width / (urlDrawable.intrinsicWidth / urlDrawable.intrinsicHeight.toFloat())).toInt()
                withContext(Dispatchers.Main) {
                    // Set on the main thread, which draws the holder.
                    urlDrawable.setBounds(10, 20, width, height)
                    holder.setDrawable(urlDrawable)
                    holder.setBounds(10, 20, width, height)
                    // Reassigning the same text makes the TextView lay out and draw again, picking
                    // up the holder's new bounds and image.
                    htmlTextView.text = htmlTextView.text
                }
            }
        }
        return holder
    }

    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    class BitmapDrawablePlaceHolder(res: Resources, bitmap: Bitmap?) : BitmapDrawable(res, bitmap){
        override fun draw(canvas: Canvas) {
            // Draws only after setDrawable has supplied an image. The bitmap passed to the
            // constructor is never drawn.
            drawable?.run {
                draw(canvas)
            }
        }

        fun setDrawable(urlDrawable: Drawable) {
            drawable = urlDrawable
        }

        private var drawable: Drawable? = null
    }
}
