/*
 * Screen operations AvailableDownloadsPresenter calls: the empty state, video info with stored
 * media, a thank-you and dismissal.
 */
package com.calderen.presentation.available_downloads

import com.calderen.android.data.model.Media
import com.calderen.network.VideoInfo

interface AvailableDownloadsView {
    fun showEmptyView()
    fun showVideoInfo(videoInfo: VideoInfo?, videos: Set<Media>)
    fun dismissView()
    fun showThankYou()
}
