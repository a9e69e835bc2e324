/*
 * Robolectric tests that run the real MainActivity and its browser fragment. They type into the
 * address field, fire toolbar menu items and call the WebView's client callbacks through its
 * shadow. They then check what the shadow WebView recorded, which activities were started, dialog
 * text, analytics log lines and preferences. start() launches through the splash screen and
 * finishes the first page load before every test. Each helper idles the main looper after acting,
 * so posted work has run before the next assertion.
 */
package com.calderen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.calderen.android.ads.AdBlocker
import com.calderen.android.data.getFileDatabase
import com.calderen.android.data.model.Bookmark
import com.calderen.android.getAppComponent
import com.calderen.android.ui.MainActivity
import com.calderen.android.ui.bookmarks.BookmarksActivity
import com.calderen.android.ui.intro.AppIntroActivity
import com.calderen.android.ui.settings.SettingsActivity
import com.calderen.android.views.PrivateWebView
import com.calderen.domain.downloader.utils.base64Encode
import com.calderen.domain.downloader.utils.base64decode
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.fragment_web_view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These getters look up the activity, fragment and WebView on every use instead of holding
     * them.
     */
    private val main get() = controller.get()
    private val browser get() = main.browser
    private val webView get() = browser.webView
    /**
     * The shadow records loaded URLs, extra headers, history and reload calls, and the clients the
     * app registered.
     */
    private val page get() = shadowOf(webView)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        controller = launch()
        // Plays back the start page's load as the WebView would, so every test begins on a
        // finished start page.
        page.webViewClient.onPageStarted(webView, page.lastLoadedUrl, null)
        page.performSuccessfulPageLoadClientCallbacks()
        idle()
    }

    private fun submit(text: String) {
        browser.urlView.setText(text)
        // Acts as if the keyboard's Go key was pressed, the path a typed address takes.
        browser.urlView.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
    }

    private fun menu(id: Int) {
        // Runs the item's handler as a tap would, without opening the menu.
        browser.toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    /**
     * Throws if the latest dialog is not an AlertDialog with a message view.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun addressFieldLoadsUrlsAndSearches() {
        submit("example.com")
        assertEquals("http://example.com", page.lastLoadedUrl)
        submit("two words")
        // Text with a space becomes a DuckDuckGo search, with the space left as is in the URL.
        assertEquals("https://duckduckgo.com/?q=two words", page.lastLoadedUrl)
        submit("https://calderen.example/a.b")
        assertEquals("https://calderen.example/a.b", page.lastLoadedUrl)
        submit("")
        // Empty input loads nothing, so the previous URL stays the last one loaded.
        assertEquals("https://calderen.example/a.b", page.lastLoadedUrl)
    }

    @Test
    fun menuAndBackKeyNavigateAndAreTracked() {
        // Two history entries let both back and forward act.
        listOf("a", "b").forEach { page.pushEntryToHistory("https://$it.example") }
        menu(R.id.action_back)
        menu(R.id.action_forward)
        menu(R.id.action_refresh)
        // Forward and refresh leave goBackInvocations at 1; the reload is counted separately.
        assertEquals(1, page.goBackInvocations)
        assertEquals(1, page.reloadInvocations)
        // Analytics events are checked through the log lines written under this tag.
        val tracked = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(tracked.toString(), tracked.containsAll(listOf("event Browser_Back", "event Browser_Forward", "event Browser_Refresh")))

        main.onBackPressed()
        // The back key first goes back in the page; the next press finishes the activity.
        assertEquals(2, page.goBackInvocations)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun bookmarkIsAddedThenRemoved() {
        val dao = getFileDatabase(main).getFileDao()
        val item = browser.toolbar.menu.findItem(R.id.action_bookmarks)
        menu(R.id.action_bookmarks)
        // The bookmark is written off the main thread, so the test waits for the menu title to
        // flip.
        waitFor("bookmark added") { item.title == "Remove from bookmarks" }
        // Room refuses queries on the main thread, hence inBackground.
        assertEquals("https://duckduckgo.com", inBackground { dao.getBookmarkByUrl("https://duckduckgo.com").blockingGet().url })
        menu(R.id.action_bookmarks)
        waitFor("bookmark removed") { item.title == "Add to bookmarks" }
        assertNull(inBackground { dao.getBookmarkByUrl("https://duckduckgo.com").blockingGet() })
    }

    @Test
    fun pickedBookmarkIsLoaded() {
        inBackground { getFileDatabase(main).getFileDao().insertBookmark(Bookmark(_url = "https://calderen.example/saved", _faviconBitmap = null)) }
        menu(R.id.action_show_bookmarks)
        // Bookmarks are picked in an activity started for result; the test builds that activity
        // from the same intent.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(BookmarksActivity::class.java.name, request.intent.component!!.className)

        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java, request.intent).setup().get()
        val list = bookmarks.supportFragmentManager.fragments[0].recyclerView
        waitFor("bookmarks listed") { list.adapter!!.itemCount == 1 }
        // The list is not attached to a window, so it is measured and laid out by hand to create
        // view holders.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).resultCode)

        // Hands the picked bookmark's result back to the main screen, which must load its URL.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(bookmarks).resultIntent)
        assertEquals("https://calderen.example/saved", page.lastLoadedUrl)
    }

    @Test
    fun desktopSiteFlipsTheUserAgentAndReloads() {
        menu(R.id.action_desktop_site)
        // Turning desktop site on swaps the user agent, checks the item and reloads once; turning
        // it off restores the mobile agent.
        assertEquals(PrivateWebView.DESKTOP_USER_AGENT_STRING, webView.settings.userAgentString)
        assertTrue(browser.toolbar.menu.findItem(R.id.action_desktop_site).isChecked)
        assertEquals(1, page.reloadInvocations)
        menu(R.id.action_desktop_site)
        assertEquals(PrivateWebView.MOBILE_USER_AGENT_STRING, webView.settings.userAgentString)
    }

    @Test
    fun menuOpensShareHelpSettingsPolicyAndRating() {
        // The shadow queues every started activity; each nextStartedActivity takes the next one in
        // order.
        val started = shadowOf(main)
        menu(R.id.action_share)
        val share = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing wraps the current page's URL in a chooser.
        assertEquals("https://duckduckgo.com", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        menu(R.id.action_policy)
        assertEquals(main.getString(R.string.url_privacy_policy), started.nextStartedActivity.dataString)
        menu(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, started.nextStartedActivity.component!!.className)
        menu(R.id.action_help)
        val help = Robolectric.buildActivity(AppIntroActivity::class.java, started.nextStartedActivity).setup().get()
        // The agree button is on the third intro page; agreeing stores personalized ads consent.
        help.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)!!.currentItem = 2
        idle()
        help.findViewById<View>(R.id.agreeButton)!!.performClick()
        assertTrue(main.getAppComponent().applicationPreferences.personalizedAdsConsent)

        menu(R.id.action_rate)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.calderen", started.nextStartedActivity.dataString)
    }

    @Test
    fun pageEventsShowProgressAddressAndYouTubeWarning() {
        val chrome = page.webChromeClient
        chrome.onProgressChanged(webView, 40)
        // Progress below 100 shows the bar at that value; 100 hides it.
        assertEquals(40, browser.progressBar.progress)
        assertEquals(View.VISIBLE, browser.progressBar.visibility)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.INVISIBLE, browser.progressBar.visibility)
        chrome.onReceivedIcon(webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        // A received favicon becomes the address field's leading drawable.
        assertTrue(browser.urlView.compoundDrawables[0] != null)

        // Starting a YouTube page updates the address field and the presentation model and shows a
        // warning naming YouTube.
        page.webViewClient.onPageStarted(webView, "https://m.youtube.com/watch", null)
        idle()
        assertEquals("https://m.youtube.com/watch", browser.urlView.text.toString())
        assertEquals("https://m.youtube.com/watch", browser.presenter.presentationModel.currentUrl)
        assertTrue(shadowOf(main.window.decorView).innerText().contains("YouTube"))
    }

    @Test
    fun settingsChangeHeadersCookiesAndExitCleanUp() {
        submit("example.com")
        // By default Do Not Track is sent as 1, the two identifying headers are blanked and form
        // data is not saved.
        assertEquals(mapOf("DNT" to "1", "X-Requested-With" to "", "X-Wap-Profile" to ""), page.lastAdditionalHttpHeaders)
        assertFalse(webView.settings.saveFormData)

        // commit writes synchronously, so the next load already sees these settings.
        prefs.edit().putBoolean("do_not_track", false).putBoolean("remove_identifying_headers", false)
            .putBoolean("block_third_party_cookies", false).putBoolean("save_passwords", true)
            .putBoolean("clear_cache_exit", true).putBoolean("clear_history_exit", false).commit()
        submit("example.org")
        assertEquals(emptyMap<String, String>(), page.lastAdditionalHttpHeaders)
        assertTrue(webView.settings.saveFormData)

        // Holds the shadow before teardown, since the getters reach it through the activity.
        val closing = page
        controller.pause().stop().destroy()
        // On destroy only the cache is cleared, as the settings ask.
        assertTrue(closing.wasClearCacheCalled())
        assertFalse(closing.wasClearHistoryCalled())
    }

    @Test
    fun sslSignInAndResubmitDialogsAlwaysAnswer() {
        // Two errors on one certificate must each appear on its own line of the dialog.
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("a", "b", "c", "d"), "https://calderen.example")
        error.addError(SslError.SSL_IDMISMATCH)
        var proceeded = false
        page.webViewClient.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun proceed() { proceeded = true }
        }, error)
        val message = dialogText()
        assertTrue(message, message.contains(" - The certificate has expired\n - The certificate is for another domain\n"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(proceeded)

        var credentials = ""
        page.webViewClient.onReceivedHttpAuthRequest(webView, object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { credentials = "$username:$password" }
        }, "calderen.example", "realm")
        val signIn = ShadowDialog.getLatestDialog() as AlertDialog
        // editTexts returns the fields in layout order: user name first, then password.
        signIn.window!!.decorView.editTexts().let { it[0].setText("ann"); it[1].setText("secret") }
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("ann:secret", credentials)

        // Back or a tap outside answers No, Cancel and don't resend.
        var answers = ""
        page.webViewClient.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() { answers += "ssl " }
        }, error)
        // Cancelling stands for Back or a tap outside; each dialog must still answer its handler.
        ShadowDialog.getLatestDialog().cancel()
        page.webViewClient.onReceivedHttpAuthRequest(webView, object : HttpAuthHandler() {
            override fun cancel() { answers += "auth " }
        }, "calderen.example", "realm")
        ShadowDialog.getLatestDialog().cancel()
        val target = Handler(Looper.getMainLooper())
        // The first message is the don't-resend answer; both messages go through the main looper,
        // so idle is what runs them.
        page.webViewClient.onFormResubmission(webView, Message.obtain(target) { answers += "kept" }, Message.obtain(target) { answers += "resent" })
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals("ssl auth kept", answers)
    }

    @Test
    fun adHostsGetAnEmptyResponseWhileBlockingIsOn() {
        // The ad host list loads in the background, so the test waits until a listed host matches.
        waitFor("ad host list") { AdBlocker.isAd("https://doubleclick.net/") }
        // A subdomain of a listed host matches; a longer name ending in it, or the host inside a
        // path, does not.
        assertTrue(AdBlocker.isAd("https://stats.g.doubleclick.net/ad.js"))
        assertFalse(AdBlocker.isAd("https://notdoubleclick.net/"))
        assertFalse(AdBlocker.isAd("https://calderen.example/doubleclick.net"))

        val client = page.webViewClient
        // A blocked request gets an empty response; a null return lets the WebView load the
        // request itself.
        assertEquals(0, client.shouldInterceptRequest(webView, "https://ad.doubleclick.net/x")!!.data.available())
        assertNull(client.shouldInterceptRequest(webView, "https://calderen.example/x"))
        prefs.edit().putBoolean("adblock", false).commit()
        // With adblock off, ad hosts load as well.
        assertNull(client.shouldInterceptRequest(webView, "https://ad.doubleclick.net/y"))
    }

    @Test
    fun base64RoundTripsUrlSafe() {
        val encoded = base64Encode("Grüße ?>>")
        // The encoding is URL safe, so neither + nor / appears, and non-ASCII text comes back
        // unchanged.
        assertFalse(encoded.contains('+') || encoded.contains('/'))
        assertEquals("Grüße ?>>", base64decode(encoded))
    }
}

/**
 * Walks the view tree depth first in child order, collecting every EditText.
 */
private fun View.editTexts(): List<EditText> = when (this) {
    is EditText -> listOf(this)
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
    else -> emptyList()
}
