// A small working replacement for Groupie's kotlinandroidextensions part (see ../Groupie.kt):
// called members only.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

/**
 * Unlike Groupie's, this holder is no LayoutContainer and has no containerView.
 */
open class GroupieViewHolder(itemView: View) : com.xwray.groupie.GroupieViewHolder(itemView)

abstract class Item : com.xwray.groupie.Item<GroupieViewHolder>() {
    override fun createViewHolder(itemView: View) = GroupieViewHolder(itemView)
}
