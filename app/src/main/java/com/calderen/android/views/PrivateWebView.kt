/*
 * A WebView subclass that applies user preferences to its request headers and settings, reports
 * page progress, favicons and started URLs to a listener, records video resources in a media
 * store, and can answer ad requests with an empty resource. Construction injects dependencies,
 * then installs the clients, applies preferences and applies fixed settings, in that order. While
 * the view is attached, a preference listener reapplies the preferences on every change, and the
 * header map those preferences build goes with each loadUrl(String) call. Storage directories are
 * looked up on the io scheduler, and their paths are applied on the main thread; those
 * subscriptions are disposed on detach. performExitCleanUp wipes cache, history, cookies and web
 * storage, each only if its own preference is on.
 */
package com.calderen.android.views

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebIconDatabase
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap

import com.calderen.R
import com.calderen.android.ads.AdBlocker
import com.calderen.android.data.ApplicationPreferences
import com.calderen.android.getAppComponent
import com.calderen.android.utils.PrefUtils
import com.calderen.android.utils.Utils
import com.calderen.domain.downloader.DownloadManager
import com.calderen.domain.media.MediaStore

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject

import timber.log.Timber

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from a layout.
 */
class PrivateWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : WebView(context, attrs, defStyleAttr), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled by the inject call in init, before any other setup runs.
     */
    @Inject
    lateinit var applicationPreferences: ApplicationPreferences
    @Inject
    lateinit var downloadManager: DownloadManager
    @Inject
    lateinit var mediaStore: MediaStore

    /**
     * When this is null, the progress, icon and URL-start callbacks are dropped.
     */
    var webViewEventListener: OnWebViewEventsListener? = null
    /**
     * Holds the three directory lookups started during construction and is disposed in
     * onDetachedFromWindow.
     */
    var subscription = CompositeDisposable()

    /**
     * Rewritten in place by initializePreferences on every preference change, and sent with each
     * loadUrl(String) call.
     */
    var requestHeaders: MutableMap<String, String> = ArrayMap<String, String>()

    init {
        // Injection must come first so the injected fields are set before the clients and
        // callbacks that read them exist.
        context.getAppComponent().inject(this)
        setupWebViewParams()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attachment and is undone in onDetachedFromWindow, so a detached
        // view gets no preference callbacks.
        applicationPreferences.addListener(this)
    }

    override fun onDetachedFromWindow() {
        // Disposing stops any lookup still pending, so its main-thread callback never writes
        // settings after detach.
        subscription?.run { if (!this.isDisposed) this.dispose() }
        applicationPreferences.removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun loadUrl(url: String) {
        // For example, with Do Not Track on, loading a page sends the header DNT: 1 along with the
        // request.
        super.loadUrl(url, requestHeaders)
    }

    private fun handleVideo(url: String, mimeType: String) {
        // Uses the page title current at the moment the resource is seen.
        mediaStore.addVideo(url, getTitle(), mimeType)
    }


    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // The key is ignored, so any change reapplies every preference-driven header and setting.
        // The fixed settings from initializeSettings are not reapplied.
        initializePreferences()
    }


    /**
     * Each of the four steps is checked against its own preference, so any combination can run.
     * Clearing history also deletes the app cache directory through trimCache.
     */
    fun performExitCleanUp() {
        if (PrefUtils.getClearCacheExit(getContext())) {
            clearCache(true)
        }
        if (PrefUtils.getClearHistoryExitEnabled(getContext())) {
            clearAllHistory()
        }
        if (PrefUtils.getClearCookiesExitEnabled(getContext())) {
            clearCookies()
        }
        if (PrefUtils.getClearWebStorageExitEnabled(getContext())) {
            clearWebStorage()
        }
    }

    private fun setupWebViewParams() {
        // Clients come first, then preference-driven values, then fixed settings. Setting
        // isSaveEnabled lets the view take part in view-state saving.
        setWebViewClient(PrivateWebViewClient())
        // Forwards page progress (0 to 100) and each received favicon to the listener, if one is
        // set.
        setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webViewEventListener?.onProgressChanged(newProgress)
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                super.onReceivedIcon(view, icon)
                webViewEventListener?.onReceivedIcon(icon)
            }
        })
        initializePreferences()
        initializeSettings()
        isSaveEnabled = true
    }

    private fun initializePreferences() {
        val settings = settings
        // Every header is either put or removed, so turning a preference off leaves no stale
        // header. For example, switching Do Not Track off removes the DNT entry.
        if (PrefUtils.getDoNotTrackEnabled(context)) {
            requestHeaders[HEADER_DNT] = "1"
        } else {
            requestHeaders.remove(HEADER_DNT)
        }
        if (PrefUtils.getRemoveIdentifyingHeadersEnabled(context)) {
            requestHeaders.put(HEADER_REQUESTED_WITH, "")
            requestHeaders.put(HEADER_WAP_PROFILE, "")
        } else {
            requestHeaders.remove(HEADER_REQUESTED_WITH)
            requestHeaders.remove(HEADER_WAP_PROFILE)
        }
        // Location access for pages follows the location preference on every reapply.
        settings.setGeolocationEnabled(PrefUtils.getLocationEnabled(context))
        isFocusable = true
        isFocusableInTouchMode = true

        if (PrefUtils.getSavePasswordsEnabled(context)) {
            // savePassword is only touched below JELLY_BEAN_MR2. Form data saving follows the same
            // preference on all versions.
            if (PrivateWebView.API < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                @Suppress("DEPRECATION")
                settings.savePassword = true
            }
            settings.saveFormData = true
        } else {
            if (PrivateWebView.API < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                @Suppress("DEPRECATION")
                settings.savePassword = false
            }
            settings.saveFormData = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Available only from LOLLIPOP. Third-party cookies are accepted exactly when the
            // blocking preference is off.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, !PrefUtils.getBlockThirdPartyCookiesEnabled(context))
        }
    }

    @SuppressLint("NewApi", "SetJavaScriptEnabled")
    private fun initializeSettings() {
        val settings = settings

        // App cache size is only set below JELLY_BEAN_MR2.
        if (PrivateWebView.API < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            @Suppress("DEPRECATION")
            settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        }
        // Smooth transitions are only enabled below JELLY_BEAN_MR1.
        if (PrivateWebView.API < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            @Suppress("DEPRECATION")
            settings.setEnableSmoothTransition(true)
        }
        // Above JELLY_BEAN means JELLY_BEAN_MR1 and up, where mediaPlaybackRequiresUserGesture
        // exists.
        if (PrivateWebView.API > Build.VERSION_CODES.JELLY_BEAN) {
            settings.mediaPlaybackRequiresUserGesture = true
        }
        // From LOLLIPOP, mixed content is never allowed to load.
        if (PrivateWebView.API >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // Multiple windows, JavaScript, DOM storage, databases, app cache and zoom are on for
        // every page, whatever the preferences say.
        settings.setSupportMultipleWindows(true)
        settings.pluginState = WebSettings.PluginState.ON
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setAppCacheEnabled(true)
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowContentAccess = true
        settings.allowFileAccess = true

        // Only the URL is passed on; the user agent, content disposition, MIME type and length are
        // ignored.
        setDownloadListener { url, _, _, _, _ -> downloadManager.startDownload(url) }
        // From JELLY_BEAN, scripts in file URLs cannot read other file URLs or other origins.
        if (PrivateWebView.API >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
        }

        // Each lookup calls getDir on the io thread, which creates the private directory if
        // needed. The path is then set on the main thread, and errors are only logged.
        subscription.add(getPathObservable(PrivateWebView.APPCACHE).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file -> settings.setAppCachePath(file.path) }, { throwable -> Timber.e(throwable) }))
        subscription.add(getPathObservable(PrivateWebView.GEOLOCATION).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file -> settings.setGeolocationDatabasePath(file.path) }, { throwable -> Timber.e(throwable) }))
        subscription.add(getPathObservable(PrivateWebView.DATABASES).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    @Suppress("DEPRECATION")
                    settings.databasePath = file.path
                }, { throwable -> Timber.e(throwable) }))
    }

    private fun getPathObservable(subFolder: String): Observable<File> {
        // Emits the one directory and then completes, doing the work on whatever thread
        // subscribes.
        return Observable.create<File> { emitter ->
            emitter.onNext(context.getDir(subFolder, Context.MODE_PRIVATE))
            emitter.onComplete()
        }
    }

    private fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        // From LOLLIPOP, cookies are removed asynchronously with no callback. Older versions need
        // a CookieSyncManager instance to exist before removeAllCookie is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null)
        } else {
            @Suppress("DEPRECATION")
            CookieSyncManager.createInstance(context)
            @Suppress("DEPRECATION")
            cookieManager.removeAllCookie()
        }
    }

    private fun clearWebStorage() {
        // Deletes data stored through the web storage APIs, for all origins.
        WebStorage.getInstance().deleteAllData()
    }

    private fun clearAllHistory() {
        // Clears saved form data, saved HTTP auth credentials, the app cache directory and this
        // view's back/forward list. Below JELLY_BEAN_MR2 it also clears saved passwords and icons.
        val webViewDatabase = WebViewDatabase.getInstance(context)
        webViewDatabase.clearFormData()
        webViewDatabase.clearHttpAuthUsernamePassword()
        trimCache(context)
        clearHistory()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            @Suppress("DEPRECATION")
            webViewDatabase.clearUsernamePassword()
            @Suppress("DEPRECATION")
            WebIconDatabase.getInstance().removeAllIcons()
        }
    }


    /**
     * Implemented by the view's owner. Each method is called on the main thread from the client
     * callbacks above and below.
     */
    interface OnWebViewEventsListener {

        fun onProgressChanged(progress: Int)

        fun onReceivedIcon(favicon: Bitmap)

        fun onUrlStartedLoading(url: String)
    }

    /**
     * An inner class, so it uses the outer view's context, listener and media store.
     */
    inner class PrivateWebViewClient : android.webkit.WebViewClient() {

        /**
         * Stores the AdBlocker verdict per URL, so each URL is checked once. It is a concurrent
         * map because shouldInterceptRequest runs off the main thread.
         */
        var loadedUrls: MutableMap<String, Boolean> = ConcurrentHashMap()

        /**
         * Sign in passes the typed name and password to handler.proceed, and Cancel, back or a tap
         * outside calls handler.cancel.
         */
        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            val builder = AlertDialog.Builder(context, R.style.Calderen_Dialog)
            val name = EditText(context)
            val password = EditText(context)
            val passLayout = LinearLayout(context)
            // Stacks the name field above the password field inside the dialog.
            passLayout.orientation = LinearLayout.VERTICAL
            passLayout.addView(name)
            passLayout.addView(password)
            name.hint = context.getString(R.string.hint_username)
            name.setSingleLine()
            password.inputType = android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            password.setSingleLine()
            // The transformation method masks the typed password characters.
            password.transformationMethod = PasswordTransformationMethod()
            password.hint = context.getString(R.string.hint_password)
            builder.setTitle(context.getString(R.string.title_sign_in))
            builder.setView(passLayout)
            builder.setCancelable(true)
                    .setPositiveButton(context.getString(R.string.title_sign_in)) { _, _ ->
                        handler.proceed(name.text.toString(), password.text.toString())
                    }
                    .setNegativeButton(context.getString(R.string.action_cancel)) { _, _ -> handler.cancel() }
                    .setOnCancelListener { handler.cancel() }
            val alert = builder.create()
            alert.show()
        }

        /**
         * Checks six flags in a fixed order and adds one message per flag that is set. An expired
         * certificate with a host mismatch gives the expired message, then the mismatch message.
         * If no listed flag is set, the list is empty.
         */
        private fun getAllSslErrorMessageCodes(error: SslError): List<Int> {
            val errorCodeMessageCodes = ArrayList<Int>(1)

            if (error.hasError(SslError.SSL_DATE_INVALID))
                errorCodeMessageCodes.add(R.string.message_certificate_date_invalid)
            if (error.hasError(SslError.SSL_EXPIRED))
                errorCodeMessageCodes.add(R.string.message_certificate_expired)
            if (error.hasError(SslError.SSL_IDMISMATCH))
                errorCodeMessageCodes.add(R.string.message_certificate_domain_mismatch)
            if (error.hasError(SslError.SSL_NOTYETVALID))
                errorCodeMessageCodes.add(R.string.message_certificate_not_yet_valid)
            if (error.hasError(SslError.SSL_UNTRUSTED))
                errorCodeMessageCodes.add(R.string.message_certificate_untrusted)
            if (error.hasError(SslError.SSL_INVALID))
                errorCodeMessageCodes.add(R.string.message_certificate_invalid)

            return errorCodeMessageCodes
        }

        /**
         * Each message becomes a " - text\n" line inside message_insecure_connection. An expired
         * certificate with a host mismatch gives two such lines. Yes proceeds with the load, and No,
         * back or a tap outside cancels it.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            val messageCodes = getAllSslErrorMessageCodes(error)
            val errorsBuilder = StringBuilder()
            for (i in messageCodes) {
                errorsBuilder.append(" - ").append(context.getString(i)).append('\n')
            }
            // If the list is empty, the placeholder is filled with an empty string.
            val alertMessage = context.getString(R.string.message_insecure_connection, errorsBuilder.toString())

            val builder = AlertDialog.Builder(context, R.style.Calderen_Dialog)
            builder.setTitle(context.getString(R.string.title_warning))
            builder.setMessage(alertMessage)
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.action_yes)) { _, _ -> handler.proceed() }
                    .setNegativeButton(context.getString(R.string.action_no)) { _, _ -> handler.cancel() }
                    .setOnCancelListener { handler.cancel() }
            val alert = builder.create()
            alert.show()
        }

        /**
         * Each answer sends exactly one of the two messages: Yes resends the form, and No, back or a
         * tap outside does not.
         */
        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            val builder = AlertDialog.Builder(context, R.style.Calderen_Dialog)
            builder.setTitle(context.getString(R.string.title_form_resubmission))
            builder.setMessage(context.getString(R.string.message_form_resubmission))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.action_yes)) { _, _ -> resend.sendToTarget() }
                    .setNegativeButton(context.getString(R.string.action_no)) { _, _ -> dontResend.sendToTarget() }
                    .setOnCancelListener { dontResend.sendToTarget() }
            val alert = builder.create()
            alert.show()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Notifies the listener first, then points the media store at the new URL and clears
            // the videos found on the previous page.
            webViewEventListener?.onUrlStartedLoading(url)
            mediaStore.currentUrl = url
            mediaStore.clear()
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            // Only URLs whose MIME type, as returned by Utils.getMimeType, contains "video" are
            // recorded. For example, video/mp4 is recorded unless ad blocking is on and AdBlocker
            // marks the URL as an ad.
            val mimeType = Utils.getMimeType(url)
            val adBlocked = PrefUtils.isAdblockEnabled(context) && AdBlocker.isAd(url)
            @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            if (mimeType != null && !adBlocked && mimeType.contains(VIDEO)) {
                handleVideo(url, mimeType)
            }
        }

        @Suppress("OverridingDeprecatedMember")
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            if (!PrefUtils.isAdblockEnabled(context)) {
                return super.shouldInterceptRequest(view, url)
            }
            val ad: Boolean
            // On first sight the verdict is computed and stored, and later requests reuse it. The
            // elvis default treats a missing entry as not an ad.
            if (!loadedUrls.containsKey(url)) {
                ad = AdBlocker.isAd(url)
                loadedUrls[url] = ad
            } else {
                ad = loadedUrls[url] ?: false
            }
            // A blocked URL gets AdBlocker's empty resource instead of a network load.
            return if (ad) AdBlocker.createEmptyResource() else super.shouldInterceptRequest(view, url)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            if (!PrefUtils.isAdblockEnabled(context)) {
                return super.shouldInterceptRequest(view, request)
            }
            val url = request.url.toString()
            val ad: Boolean
            if (!loadedUrls.containsKey(url)) {
                ad = AdBlocker.isAd(url)
                loadedUrls[url] = ad
            } else {
                ad = loadedUrls[url] ?: false
            }
            return if (ad) AdBlocker.createEmptyResource() else super.shouldInterceptRequest(view, request)
        }
    }

    companion object {
        val MOBILE_USER_AGENT_STRING = "Mozilla/5.0 (Linux; Android 7.0; SM-G892A Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/60.0.3112.107 Mobile Safari/537.36"
        val DESKTOP_USER_AGENT_STRING = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36"
        /**
         * Matched as a substring of a resource's MIME type in onLoadResource.
         */
        val VIDEO = "video"

        val IMAGE = "image"
        val MIME_TYPE_TEXT_PLAIN = "text/plain"
        val URL_ENCODING = "UTF-8"
        /**
         * Header names put into or removed from requestHeaders by initializePreferences.
         */
        val HEADER_REQUESTED_WITH = "X-Requested-With"
        val HEADER_WAP_PROFILE = "X-Wap-Profile"
        val HEADER_DNT = "DNT"

        /**
         * Folder names passed to getDir for the app cache, geolocation and database paths.
         */
        val APPCACHE = "appcache"
        val GEOLOCATION = "geolocation"
        val DATABASES = "databases"

        /**
         * Read once, when the companion is initialised.
         */
        val API = Build.VERSION.SDK_INT

        /**
         * Deletes the whole cache directory, including the directory itself. Any exception is
         * logged and not thrown.
         */
        fun trimCache(context: Context) {
            try {
                val dir = context.getCacheDir()
                if (dir != null && dir.isDirectory) {
                    deleteDir(dir)
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        /**
         * Depth-first: each child is deleted before its parent, and the walk stops at the first
         * failed delete with false. A plain file is deleted directly, and null gives false.
         */
        private fun deleteDir(dir: File?): Boolean {
            if (dir != null && dir.isDirectory) {
                for (element in dir.list()) {
                    val success = deleteDir(File(dir, element))
                    if (!success) {
                        return false
                    }
                }
            }

            return dir != null && dir.delete()
        }
    }
}
