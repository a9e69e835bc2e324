/*
 * View helpers: inflate a layout with this group as its parent without attaching it, and set up a
 * RecyclerView as a vertical list.
 */
package com.calderen.android.ui.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

infix fun ViewGroup.inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

fun RecyclerView.configureAsList(listAdapter: RecyclerView.Adapter<*>) {
    layoutManager = LinearLayoutManager(context)
    adapter = listAdapter
}
