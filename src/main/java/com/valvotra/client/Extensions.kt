/*
 * Shorthands that set a view's visibility, and inflate a layout with this parent's layout params
 * but without attaching it, returning the layout's own root.
 */
package com.valvotra.client

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

// Keeps the space of the view, so the views beside it do not move.
fun View.hide() {
    visibility = View.INVISIBLE
}

fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)
