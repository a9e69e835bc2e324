/*
 * Operations BrowserPresenter drives on the browser screen: page loading, bookmark and menu state,
 * navigation and dialog actions, and the progress and result screens for a video info fetch.
 */
package com.calderen.presentation.browser

import com.calderen.network.VideoInfo

interface BrowserView {
    fun initViews()
    fun loadUrl(urlToLoad: String)
    fun initializeOptionsMenuItems(isInBookmarks: Boolean, isDesktopSiteRequest: Boolean)
    fun onBookmarkAdded()
    fun onBookmarkDeleted()
    fun clearWebView()
    fun onGoBackClicked()
    fun onGoForwardClicked()
    fun onShowBookmarksClicked()
    fun onRefreshClicked()
    fun onRequestDesktopSiteClicked(desktopSiteRequest: Boolean)
    fun onShareDialogClicked(currentUrl: String)
    fun onHelpClicked()
    fun onSettingsClicked()
    fun onPrivacyPolicyClicked()
    fun showAppRateDialog()
    /**
     * videoInfo is null when the fetch response had no body.
     */
    fun showDownloadScreen(videoInfo: VideoInfo?)
    fun showEmptyDownloadsScreen()
    fun showFetchingProgress()
    fun hideFetchingProgress()
}
