/*
 * Shows a mixed list of section headers and downloadable entries in a RecyclerView and picks each
 * row's layout from its model's itemType. Assigning downloads replaces the whole list and redraws
 * it. The presenter must be set before any row binds, because entry rows forward the clicked URL
 * to downloadClicked.
 */
package com.calderen.android.ui.available_downloads

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calderen.R
import com.calderen.android.ui.ext.inflate
import com.calderen.presentation.available_downloads.AvailableDownloadsPresenter

import kotlinx.android.synthetic.main.view_available_for_download.view.*

import javax.inject.Inject

class AvailableDownloadsAdapter @Inject constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * lateinit: reading it before assignment throws, and onBindViewHolder hands it to both holder
     * kinds.
     */
    lateinit var presenter: AvailableDownloadsPresenter

    var downloads: List<DownloadModel> = listOf()
        set(value) {
            field = value
            // Without diffing, every visible row rebinds on each assignment.
            notifyDataSetChanged()
        }

    /**
     * viewType is the ordinal returned by getItemViewType, so Item is 0 and Header is 1, and any
     * other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        DownloadItemType.Item.ordinal -> ItemViewHolder(parent)
        DownloadItemType.Header.ordinal -> HeaderViewHolder(parent)
        else -> throw RuntimeException("Wrong view type $viewType!")
    }

    override fun getItemCount(): Int = downloads.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder ->
                downloads[position].let {
                    holder.bind(item = it, presenter = presenter)
                }
            is HeaderViewHolder ->
                downloads[position].let {
                    holder.bind(item = it, presenter = presenter)
                }
            else -> throw RuntimeException("Wrong view holder!!")
        }
    }

    /**
     * Uses the hash of the string id, so two ids with equal hashes get the same item id. Header
     * ids are random per model, so a rebuilt list gives its headers new ids.
     */
    override fun getItemId(position: Int): Long =
        downloads[position].id.hashCode().toLong()

    override fun getItemViewType(position: Int): Int =
        downloads[position].itemType.ordinal

    class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent inflate R.layout.view_available_for_download) {

        fun bind(item: DownloadModel, presenter: AvailableDownloadsPresenter) = with(itemView) {
            // Throws ClassCastException if a row typed Item is not a VideoDownloadModel, so a
            // model's itemType and its class must agree.
            val model = item as VideoDownloadModel
            titleView.text = item.title
            urlView.text = model.url
            downloadButton.setOnClickListener { presenter.downloadClicked(model.url) }
        }
    }

    class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent inflate R.layout.view_header) {

        fun bind(item: DownloadModel, presenter: AvailableDownloadsPresenter) = with(itemView) {
            titleView.text = item.title
        }
    }
}
