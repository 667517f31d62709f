/*
 * Shows tags as checkable Material chips in a RecyclerView list, and DiffUtil matches rows by tag
 * id. The adapter keeps its own selection in selectedMap, keyed by tag id. updateSelection
 * rebuilds that map from the selected flags of a tag list, and each chip click toggles the tag's
 * entry and reports the tag to the click callback. Binding reads selectedMap to set each chip's
 * checked state, so the selection must be current before rows are bound.
 */
package dev.leo.loshipeo.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.valvotra.client.inflate
import dev.leo.loshipeo.R
import dev.leo.loshipeo.db.entities.Tag
import java.util.ArrayList

class TagsAdapter(
    val click: (Tag) -> Unit
) :
    ListAdapter<Tag, TagsAdapter.ViewHolder>(
        TagDiffCallback()
    ) {
    val selectedMap = hashMapOf<Int, Tag>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        parent.inflate(R.layout.chip_layout)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The map is cleared first, so tags not flagged selected in the given list drop out. Nothing
     * here notifies the adapter, so chips already on screen keep their checked state until they
     * are rebound.
     */
    fun updateSelection(tags: ArrayList<Tag>) {
        selectedMap.clear()
        tags.filter { it.selected }.onEach { selectedMap[it.id] = it }
    }

    fun selectedCount() = selectedMap.size

    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        fun bind(tag: Tag) {
            // A ColorStateList uses the first row whose states all match. Row one needs both
            // checked and selected, row two needs neither, and the empty last row catches any
            // other mix, such as checked without selected.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked, android.R.attr.state_selected),
                intArrayOf(
                    -android.R.attr.state_checked,
                    -android.R.attr.state_selected
                ),
                intArrayOf()
            )

            // Checked chips get the tag colour as background with white text from textColors;
            // unchecked chips are white with black text.
            val backgroundColors = intArrayOf(
                Color.parseColor(tag.color),
                Color.WHITE,
                Color.WHITE
            )
            val textColors = intArrayOf(
                Color.WHITE,
                Color.BLACK,
                Color.BLACK
            )

            val backgroundColorList = ColorStateList(states, backgroundColors)
            val textColorList = ColorStateList(states, textColors)


            itemView.apply {
                (this as Chip).apply {
                    text = tag.name.capitalize()
                    setTextColor(textColorList)
                    chipStrokeColor = ColorStateList.valueOf(Color.parseColor(tag.color))
                    chipBackgroundColor = backgroundColorList
                    // The checked state comes from selectedMap, not from the tag's own selected
                    // flag.
                    isChecked = selectedMap.containsKey(tag.id)

                }
                itemView.setOnClickListener {
                    // A click removes the tag id if present, or otherwise adds the tag marked
                    // selected. The tag's selected flag is then set from the chip's checked state
                    // at the moment of the click, and the same Tag instance is passed to click.
                    if (selectedMap.containsKey(tag.id)) selectedMap.remove(tag.id) else selectedMap[tag.id] =
                        tag.apply { selected = true }
                    click(tag.apply { selected = (it as Chip).isChecked })
                }

            }

        }

    }

    class TagDiffCallback : DiffUtil.ItemCallback<Tag>() {
        /**
         * Rows are identified by id only, so a tag whose other fields change is updated in place
         * rather than replaced.
         */
        override fun areItemsTheSame(oldItem: Tag, newItem: Tag): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Tag, newItem: Tag): Boolean =
            oldItem == newItem

    }
}
