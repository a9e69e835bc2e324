/*
 * Drives the browser screen. Typed input is turned into a URL or a search query and loaded in the
 * view, while the current url, bookmark flag and desktop-site flag live in the presentation model.
 * Bookmark lookups, inserts and deletes run through FileDao on the io scheduler and report back on
 * the main thread, and each load triggers a fresh bookmark check. The download button posts the
 * current url to VideoDownloaderService, and the reply routes to the download screen or the empty
 * screen. Subscriptions kept in disposables are cancelled in stop.
 */
package com.calderen.presentation.browser

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.URLUtil

import com.calderen.android.data.FileDao
import com.calderen.android.data.model.Bookmark
import com.calderen.android.utils.PrefUtils
import com.calderen.android.utils.ThumbnailUtils
import com.calderen.android.views.PrivateWebView
import com.calderen.domain.Action
import com.calderen.domain.Analytics
import com.calderen.domain.downloader.DownloadManager
import com.calderen.domain.media.MediaStore
import com.calderen.network.UrlBody
import com.calderen.network.VideoDownloaderService
import com.calderen.network.VideoInfo
import com.calderen.presentation.BaseMvpPresenter

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Response

import timber.log.Timber

class BrowserPresenter @Inject constructor(
        val context: Context,
        val fileDao: FileDao,
        val mediaStore: MediaStore,
        val downloadManager: DownloadManager,
        val service: VideoDownloaderService,
        val analytics: Analytics) : BaseMvpPresenter<BrowserPresentationModel, BrowserView>() {

    /**
     * Holds the bookmark lookups and video info requests started by this presenter, until stop.
     */
    val disposables = CompositeDisposable()

    override fun start(view: BrowserView, presentationModel: BrowserPresentationModel) {
        super.start(view, presentationModel)

        // fall back to the default web page when no url is set
        val currentUrl = if (presentationModel.currentUrl != null) presentationModel.currentUrl!! else PrefUtils.getDefaultWebPage(context)

        view.initViews()
        // This calls the view directly rather than the private loadUrl, so
        // presentationModel.currentUrl is not set here. When it was null, the bookmark query below
        // has no url to look up.
        view.loadUrl(getUrlFromString(currentUrl))
        view.initializeOptionsMenuItems(presentationModel.isCurrentUrlInBookmarks, presentationModel.isDesktopSiteRequest)
        // Re-checks the bookmark state in the database, replacing the saved flag used just above
        // for the menu.
        queryIsInBookmarks()
    }

    /**
     * Cancels pending bookmark lookups and video info requests so their callbacks stop reaching
     * the view. Subscriptions made in menuBookmarkClicked are not in disposables and still
     * complete.
     */
    override fun stop() {
        view?.clearWebView()
        disposables.clear()
        super.stop()
    }

    /**
     * With forceReload false, input that resolves to the url already shown is ignored.
     */
    fun handleSubmitUrl(inputString: String, forceReload: Boolean = false) {
        loadUrl(getUrlFromString(inputString), forceReload)
    }

    fun setCurrentUrl(url: String) {
        presentationModel.currentUrl = url
    }

    fun menuGoBackClicked() {
        analytics.trackAction(Action.Browser_Back)
        view?.onGoBackClicked()
    }

    fun menuGoForwardClicked() {
        analytics.trackAction(Action.Browser_Forward)
        view?.onGoForwardClicked()
    }

    fun menuShowBookmarksClicked() {
        view?.onShowBookmarksClicked()
    }

    fun menuRefreshClicked() {
        analytics.trackAction(Action.Browser_Refresh)
        view?.onRefreshClicked()
    }

    fun menuRequestDesktopSiteClicked() {
        analytics.trackAction(Action.Browser_RequestDesktopSite)
        // Flips the stored flag, so each click alternates between desktop and mobile requests.
        presentationModel.isDesktopSiteRequest = !presentationModel.isDesktopSiteRequest
        view?.onRequestDesktopSiteClicked(presentationModel.isDesktopSiteRequest)
    }

    @SuppressLint("CheckResult")
    fun menuBookmarkClicked(webView: PrivateWebView) {
        // if this url was already bookmarked ->> just delete from db and update UI
        if (presentationModel.isCurrentUrlInBookmarks) {
            // This path requires currentUrl to be non-null, since !! throws otherwise. It finds
            // the bookmark row by url, deletes it on io, then clears both model fields on the main
            // thread.
            fileDao.getBookmarkByUrl(presentationModel.currentUrl!!)
                    .flatMapCompletable { fileDao.deleteBookmarkById(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        presentationModel.isCurrentUrlInBookmarks = false
                        presentationModel.currentBookmark = null
                        view?.onBookmarkDeleted()
                    })
        } else {
            analytics.trackAction(Action.Browser_AddToBookmarks)

            val url = presentationModel.currentUrl!!
            // The favicon is captured from the WebView on the calling thread, before any work
            // moves to io.
            val favicon = ThumbnailUtils.generateBitmapFromView(webView)
            val newBookmark = Bookmark(_url = url, _faviconBitmap = favicon)

            Flowable.fromCallable {
                fileDao.insertBookmark(newBookmark)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Re-reads from the database instead of setting the flag directly, so
                        // currentBookmark holds the stored row.
                        queryIsInBookmarks()
                    })
        }
    }

    fun menuShareUrlClicked() {
        analytics.trackAction(Action.Browser_ShareLink)
        // Sharing is skipped when no url has been set.
        presentationModel.currentUrl?.let {
            view?.onShareDialogClicked(it)
        }
    }

    fun menuHelpClicked() {
        view?.onHelpClicked()
    }

    fun menuSettingsClicked() {
        view?.onSettingsClicked()
    }

    fun menuPrivacyPolicyClicked() {
        analytics.trackAction(Action.Browser_PrivacyPolicy)
        view?.onPrivacyPolicyClicked()
    }

    fun menuRateClicked() {
        analytics.trackAction(Action.Browser_RateThisApp)
        view?.showAppRateDialog()
    }

    private fun loadUrl(urlToLoad: String, forceReload: Boolean) {
        val isNewUrl = presentationModel.currentUrl != urlToLoad

        if (!urlToLoad.isBlank() && (isNewUrl || forceReload)) {
            presentationModel.currentUrl = urlToLoad
            view?.loadUrl(urlToLoad)
            queryIsInBookmarks()
        }
    }

    /**
     * Resets the UI and model to not-bookmarked first. They turn true only if the lookup emits a
     * bookmark, so a url with no row stays cleared.
     */
    private fun queryIsInBookmarks() {
        view?.onBookmarkDeleted()
        presentationModel.currentBookmark = null
        presentationModel.isCurrentUrlInBookmarks = false
        presentationModel.currentUrl?.let {
            disposables.add(fileDao.getBookmarkByUrl(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ bookmark ->
                        presentationModel.currentBookmark = bookmark
                        presentationModel.isCurrentUrlInBookmarks = true
                        view?.onBookmarkAdded()
                    })
            )
        }
    }

    private fun getUrlFromString(input: CharSequence): String {
        var url = input.toString()

        if (URLUtil.isValidUrl(input.toString())) {
            Timber.d("URL $input is valid.")
        } else if (input.contains(" ") || !input.contains(".")) {
            // convert string to search query
            url = PrefUtils.getSearchQuery(context) + input
        } else if (!input.contains("http") && input.contains(".")) {
            url = String.format("http://%s", url)
        }

        return url
    }

    /**
     * Does nothing without a current url. The request runs on io and reports on the main thread,
     * and its subscription is in disposables so stop cancels it.
     */
    fun onDownloadButtonClicked() {
        presentationModel.currentUrl?.let { url ->
            view?.showFetchingProgress()
            val single = service.videoInfo(UrlBody(url))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            disposables.add(single.subscribe({ response ->
                onResponse(response)
            }, { error ->
                onError(error)
            }))
        }
    }

    /**
     * The empty screen appears only when the store is empty and the response failed. Otherwise
     * body() can be null for a failed response, so showDownloadScreen may get null while stored
     * media exist.
     */
    fun onResponse(response: Response<VideoInfo>) {
        view?.hideFetchingProgress()
        if (mediaStore.isEmpty() && response.isSuccessful.not()) {
            Timber.w("Error response! ${response.message()}")
            view?.showEmptyDownloadsScreen()
        } else {
            val info = response.body()
            view?.showDownloadScreen(info)
        }
    }

    /**
     * A thrown error always shows the empty screen, whatever the media store holds.
     */
    fun onError(error: Throwable) {
        view?.hideFetchingProgress()
        view?.showEmptyDownloadsScreen()
        Timber.e(error)
    }
}
