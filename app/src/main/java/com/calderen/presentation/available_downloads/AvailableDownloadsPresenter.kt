/*
 * Presents the downloads offered for a page. On start it shows either the empty view or the video
 * info together with the videos stored in MediaStore. Download clicks go to DownloadManager and
 * report clicks to Analytics, and both close the view.
 */
package com.calderen.presentation.available_downloads

import android.net.Uri

import com.calderen.domain.Analytics
import com.calderen.domain.downloader.DownloadManager
import com.calderen.domain.media.MediaStore
import com.calderen.presentation.BaseMvpPresenter

import javax.inject.Inject

import timber.log.Timber

class AvailableDownloadsPresenter @Inject constructor(
        val mediaStore: MediaStore,
        val downloadManager: DownloadManager,
        val analytics: Analytics) : BaseMvpPresenter<AvailableDownloadsPresentationModel,
        AvailableDownloadsView>() {

    override fun start(view: AvailableDownloadsView, presentationModel: AvailableDownloadsPresentationModel) {
        super.start(view, presentationModel)

        val videoInfo = presentationModel.videoInfo
        // The empty view appears only when both sources are empty. With stored media but no info,
        // showVideoInfo still runs with a null videoInfo.
        if (videoInfo == null && mediaStore.isEmpty()) {
            view.showEmptyView()
        } else {
            view.showVideoInfo(videoInfo, mediaStore.videos)
        }
    }

    fun downloadClicked(url: String) {
        downloadManager.startDownload(url)
        view?.dismissView()
    }

    fun onReportClicked() {
        try {
            // report the site's host, or the whole url when it has no host
            val siteUrl = Uri.parse(mediaStore.currentUrl)
            analytics.reportNotWorkingVideoSite(siteUrl.host
                    ?: mediaStore.currentUrl)
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Placed after the try, so the thanks and the dismissal happen even when parsing or
        // reporting throws.
        view?.showThankYou()
        view?.dismissView()
    }
}
