/*
 * Builds a vertical row in code: the name text above a horizontal progress bar that fills the
 * width. bind sets both from one DownloadWithParts.
 */
package com.calderen.android.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.calderen.android.getAppComponent
import com.calderen.domain.downloader.db.Download
import com.calderen.domain.downloader.db.DownloadWithParts
import java.io.File

/**
 * One download: its file name, and its progress in percent.
 */
class DownloadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val nameView = TextView(context)
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        context.getAppComponent().inject(this)
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(nameView)
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A maximum of 100 lets bind's values read as percent.
        progressBar.max = 100
    }

    fun bind(item: DownloadWithParts) {
        val download = item.download
        nameView.text = File(download.filePath).name
        // A done download shows as full. An unknown size, 0 or less, shows 0. Multiplying before
        // dividing keeps precision: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 =
        // 25.
        progressBar.progress = when {
            download.state == Download.STATE_DONE -> 100
            download.size > 0 -> (item.downloaded * 100 / download.size).toInt()
            else -> 0
        }
    }
}
