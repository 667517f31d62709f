// A small working replacement for Groupie, which no registry here serves: called members only,
// on RecyclerView and DiffUtil. Each item names its layout, which is also its view type.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

abstract class Item<VH : GroupieViewHolder> {
    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    abstract fun createViewHolder(itemView: View): VH

    /**
     * Uses plain equality here, unlike Groupie, whose default compares the view type and the item
     * id.
     */
    open fun isSameAs(other: Item<*>): Boolean = this == other

    open fun hasSameContentAs(other: Item<*>): Boolean = this == other
}

class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<Item<*>>() {
        override fun areItemsTheSame(oldItem: Item<*>, newItem: Item<*>) =
            oldItem.javaClass == newItem.javaClass && oldItem.isSameAs(newItem)

        override fun areContentsTheSame(oldItem: Item<*>, newItem: Item<*>) = oldItem.hasSameContentAs(newItem)
    })

    /**
     * Diffs the new items against the shown ones off the main thread, then runs the listener once
     * they are shown.
     */
    fun updateAsync(newItems: List<Item<*>>, onAsyncUpdateListener: (() -> Unit)? = null) {
        differ.submitList(newItems) { onAsyncUpdateListener?.invoke() }
    }

    override fun getItemCount() = differ.currentList.size

    override fun getItemViewType(position: Int) = differ.currentList[position].getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = differ.currentList.first { it.getLayout() == viewType }
        return item.createViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) as VH
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (differ.currentList[position] as Item<VH>).bind(holder, position)
    }
}
