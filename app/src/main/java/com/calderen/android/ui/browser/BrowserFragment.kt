/*
 * Hosts a PrivateWebView with a URL field, a toolbar menu and a download button, and acts as the
 * view half of an MVP trio with BrowserPresenter. User actions go to the presenter, which answers
 * through BrowserView callbacks such as loadUrl, onBookmarkAdded or showDownloadScreen. Web view
 * events (progress, favicon, page start) reach the fragment only after initViews registers it as
 * the listener, and clearWebView unregisters it. The starting URL travels from newInstance through
 * the "ARG_URL" argument into the presentation model. The bookmarks screen is opened for a result
 * with request code 124 and sends the chosen URL back under the same "ARG_URL" key.
 */
package com.calderen.android.ui.browser

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.calderen.R
import com.calderen.android.ads.AdsConfig
import com.calderen.android.injection.ApplicationComponent
import com.calderen.android.mvp.BaseMvpFragment
import com.calderen.android.ui.available_downloads.AvailableDownloadsFragment
import com.calderen.android.ui.bookmarks.BookmarksActivity
import com.calderen.android.ui.common.AppRateDialog
import com.calderen.android.ui.intro.AppIntroActivity
import com.calderen.android.ui.settings.SettingsActivity
import com.calderen.android.utils.ShareUtils
import com.calderen.android.utils.Utils
import com.calderen.android.views.PrivateWebView
import com.calderen.network.VideoInfo
import com.calderen.presentation.browser.BrowserPresentationModel
import com.calderen.presentation.browser.BrowserPresenter
import com.calderen.presentation.browser.BrowserView
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_web_view.*
import timber.log.Timber

class BrowserFragment : BaseMvpFragment<BrowserPresentationModel, BrowserView, BrowserPresenter>(), BrowserView,
    PrivateWebView.OnWebViewEventsListener {

    /**
     * Filled by appComponent.inject in performInjection, so it is available only after injection
     * has run.
     */
    @Inject lateinit var adsConfig: AdsConfig

    /**
     * Kept so the indefinite YouTube notice can be dismissed once a URL without "youtu" starts
     * loading.
     */
    private var youTubeSnackbar: Snackbar? = null

    override fun performInjection(appComponent: ApplicationComponent) {
        appComponent.inject(this)
    }

    override fun createPresentationModel(): BrowserPresentationModel {
        // The URL is null when the fragment was built with the no-argument newInstance, because
        // arguments are then never set.
        return BrowserPresentationModel((arguments?.getString("ARG_URL")))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 124 matches startBookmarkActivity, so only an OK result from the bookmarks
        // screen is handled, and its URL is submitted like a typed one.
        if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
            val stringExtra = data!!.getStringExtra("ARG_URL")
            presenter.handleSubmitUrl(stringExtra!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onResume() {
        super.onResume()
        // Uses a safe call because the synthetic webView lookup returns null when no view is
        // attached.
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun loadUrl(urlToLoad: String) {
        Timber.d("Loading url: $urlToLoad.")
        webView.loadUrl(urlToLoad)
    }

    override fun onBookmarkAdded() {
        // The menu item may be absent until initializeOptionsMenuItems has inflated the menu,
        // hence the safe call.
        toolbar.menu.findItem(R.id.action_bookmarks)?.setTitle(R.string.action_remove_from_bookmarks)
    }

    override fun onBookmarkDeleted() {
        toolbar.menu.findItem(R.id.action_bookmarks)?.setTitle(R.string.action_add_to_bookmarks)
    }

    override fun onShareDialogClicked(currentUrl: String) {
        ShareUtils.shareTextUrl(currentUrl, context)
    }

    override fun onGoBackClicked() {
        webView.goBack()
    }

    override fun onGoForwardClicked() {
        webView.goForward()
    }

    override fun onRefreshClicked() {
        webView.reload()
    }

    override fun onShowBookmarksClicked() {
        startBookmarkActivity()
    }

    override fun onRequestDesktopSiteClicked(desktopSiteRequest: Boolean) {
        toolbar.menu.findItem(R.id.action_desktop_site)?.isChecked = desktopSiteRequest
        // The user agent is swapped and the page reloaded, so the same URL is fetched again as a
        // desktop or mobile client, and the check mark mirrors the presenter's flag.
        if (desktopSiteRequest) {
            webView.settings.userAgentString = PrivateWebView.DESKTOP_USER_AGENT_STRING
        } else {
            webView.settings.userAgentString = PrivateWebView.MOBILE_USER_AGENT_STRING
        }
        webView.reload()
    }

    override fun onHelpClicked() {
        startActivity(Intent(context, AppIntroActivity::class.java))
    }

    override fun onSettingsClicked() {
        startActivity(Intent(context, SettingsActivity::class.java))
    }

    override fun onPrivacyPolicyClicked() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy))))
    }

    override fun showAppRateDialog() {
        AppRateDialog().show(childFragmentManager, "AppRateDialog")
    }

    override fun initializeOptionsMenuItems(isInBookmarks: Boolean, isDesktopSiteRequest: Boolean) {
        // Clearing before inflating keeps repeated calls from stacking duplicate menu items.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_browser)
        toolbar.menu.apply {
            findItem(R.id.action_bookmarks).run {
                if (isInBookmarks)
                    setTitle(R.string.action_remove_from_bookmarks)
                else
                    setTitle(R.string.action_add_to_bookmarks)
            }
            findItem(R.id.action_desktop_site)?.isChecked = isDesktopSiteRequest
        }
        // The listener returns true for every item, including ids not listed, so each click counts
        // as consumed.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_back -> presenter.menuGoBackClicked()
                R.id.action_forward -> presenter.menuGoForwardClicked()
                // Bookmarking hands the web view itself to the presenter rather than a URL string.
                R.id.action_bookmarks -> presenter.menuBookmarkClicked(webView)
                R.id.action_show_bookmarks -> presenter.menuShowBookmarksClicked()
                R.id.action_desktop_site -> presenter.menuRequestDesktopSiteClicked()
                R.id.action_refresh -> presenter.menuRefreshClicked()
                R.id.action_share -> presenter.menuShareUrlClicked()
                R.id.action_rate -> presenter.menuRateClicked()
                R.id.action_help -> presenter.menuHelpClicked()
                R.id.action_settings -> presenter.menuSettingsClicked()
                R.id.action_policy -> presenter.menuPrivacyPolicyClicked()
            }
            true
        }
    }

    override fun onReceivedIcon(favicon: Bitmap) {
        urlView.setCompoundDrawablesWithIntrinsicBounds(
                if (favicon.width > 48 && favicon.height > 48) {
                    BitmapDrawable(resources, Bitmap.createScaledBitmap(favicon, 48, 48, true))
                } else {
                    BitmapDrawable(resources, favicon)
                }, null, null, null)
    }

    override fun onProgressChanged(progress: Int) {
        progressBar.progress = progress
        // The bar hides only at exactly 100, so a value such as 99 keeps it visible.
        if (progress == 100) {
            progressBar.visibility = View.INVISIBLE
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun onUrlStartedLoading(url: String) {
        downloadFloatingButton.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.secondaryColor))
        urlView.setText(url)
        // Any URL containing "youtu" shows an indefinite notice; the next URL without it dismisses
        // the notice and clears the reference.
        if (url.contains("youtu")) {
            youTubeSnackbar = Snackbar.make(webView!!, R.string.error_youtube, Snackbar.LENGTH_INDEFINITE)
            youTubeSnackbar?.show()
        } else {
            youTubeSnackbar?.apply {
                dismiss()
                youTubeSnackbar = null
            }
        }
        // Passes each page's URL to the presenter, so later share and bookmark actions work on the
        // page actually shown.
        presenter.setCurrentUrl(url)
    }

    override fun clearWebView() {
        // The listener is removed before performExitCleanUp, so the fragment is no longer
        // registered for events while cleanup runs.
        if (webView != null) {
            webView?.webViewEventListener = null
            webView?.performExitCleanUp()
        }
    }

    override fun initViews() {
        downloadFloatingButton.setOnClickListener { presenter.onDownloadButtonClicked() }
        webView.webViewEventListener = this
        urlView.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO -> {
                    // The typed text is stored in the presenter before submitUrl reads the field
                    // and submits it.
                    presenter.setCurrentUrl(urlView.text.toString())
                    submitUrl()
                    true
                }
                else -> false
            }
        }
    }

    override fun showFetchingProgress() {
        // Disables the button during a fetch; hideFetchingProgress turns it back on.
        downloadFloatingButton.isEnabled = false
        infoProgressBar.visibility = View.VISIBLE
    }

    override fun hideFetchingProgress() {
        downloadFloatingButton.isEnabled = true
        infoProgressBar.visibility = View.GONE
    }

    override fun showDownloadScreen(videoInfo: VideoInfo?) {
        Timber.d(videoInfo?.toString())
        AvailableDownloadsFragment().let {
            val bundle = Bundle()
            // The video info, which may be null, is passed as a parcelable under "key-video-info"
            // for AvailableDownloadsFragment to read.
            bundle.putParcelable("key-video-info", videoInfo)
            it.arguments = bundle
            it.show(childFragmentManager, "javaClass")
        }
    }

    override fun showEmptyDownloadsScreen() {
        // Shown without arguments, so the dialog receives no video info at all.
        AvailableDownloadsFragment().show(childFragmentManager, "javaClass")
    }

    private fun submitUrl() {
        // Runs on the UI thread and ignores blank input; non-empty text is submitted with the
        // extra true flag, and then the keyboard is hidden.
        activity?.runOnUiThread {
            urlView.text?.let {
                if (!TextUtils.isEmpty(it)) {
                    presenter.handleSubmitUrl(it.toString(), true)
                    Utils.hideKeyboard(activity)
                }
            }
        }
    }

    /**
     * Returns true when the web view used the back press to step back in its history; false leaves
     * the press to the caller.
     */
    fun handleBackPress(): Boolean {
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    private fun startBookmarkActivity() {
        startActivityForResult(Intent(context, BookmarksActivity::class.java), 124)
    }

    companion object {

        /**
         * Stores the URL, which may be null, under "ARG_URL", where createPresentationModel reads
         * it.
         */
        fun newInstance(url: String?): BrowserFragment {
            val fragment = BrowserFragment()
            val args = Bundle()
            args.putString("ARG_URL", url)
            fragment.arguments = args
            return fragment
        }

        /**
         * Leaves the arguments unset, so the presentation model is created with a null URL.
         */
        fun newInstance(): BrowserFragment = BrowserFragment()
    }
}
