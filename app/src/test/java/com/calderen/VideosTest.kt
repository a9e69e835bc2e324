package com.calderen

import android.webkit.MimeTypeMap
import com.calderen.android.getAppComponent
import com.calderen.android.ui.available_downloads.AvailableDownloadsFragment
import com.calderen.android.ui.browser.BrowserFragment
import com.calderen.domain.downloader.db.Download
import com.calderen.domain.downloader.db.getDatabase
import com.sun.net.httpserver.HttpServer
import kotlinx.android.synthetic.main.fragment_available_downloads.*
import kotlinx.android.synthetic.main.fragment_web_view.*
import kotlinx.android.synthetic.main.view_available_for_download.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

private const val PAGE = """<html><head><title>Two clips</title></head><body><video>
<source src="/clip.mp4" type="video/mp4"><source src="rtmp://127.0.0.1/live/clip.flv"></video></body></html>"""

@RunWith(RobolectricTestRunner::class)
class VideosTest {
    private lateinit var site: HttpServer
    private lateinit var backend: HttpServer
    private lateinit var browser: BrowserFragment
    private val store get() = browser.requireContext().getAppComponent().mediaStore

    @Before
    fun start() {
        site = serve(mapOf("/page.html" to PAGE.toByteArray(), "/plain.html" to "<p>text</p>".toByteArray(),
            "/clip.mp4" to ByteArray(3000), "/found.mp4" to ByteArray(500), "/empty.mp4" to ByteArray(0)))
        backend = VideoInfoServer.start(0)
        System.setProperty("backend.url", backend.url)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        browser = launch().get().browser
    }

    @After
    fun stop() {
        site.stop(0)
        backend.stop(0)
        System.clearProperty("backend.url")
    }

    private fun open(path: String) {
        browser.urlView.setText(site.url + path)
        browser.urlView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO)
        shadowOf(browser.webView).webViewClient.onPageStarted(browser.webView, site.url + path, null)
    }

    private fun sheet(): AvailableDownloadsFragment {
        browser.downloadFloatingButton.performClick()
        waitFor("the sheet") { browser.childFragmentManager.findFragmentByTag("javaClass")?.view != null }
        return browser.childFragmentManager.findFragmentByTag("javaClass") as AvailableDownloadsFragment
    }

    @Test
    fun sheetListsBackendFormatsThenPageVideosAndDownloadsOne() {
        open("/page.html")
        val client = shadowOf(browser.webView).webViewClient
        listOf("/empty.mp4", "/style.css", "/found.mp4").forEach { client.onLoadResource(browser.webView, site.url + it) }
        waitFor("the found video") { !store.isEmpty() }
        Thread.sleep(200)
        idle()
        assertEquals(listOf(500), store.videos.map { it.size })

        val sheet = sheet()
        assertEquals("Two clips", sheet.titleTextView.text.toString())
        assertEquals(listOf("Recommended", "0", "Others", browser.webView.title), sheet.adapter.downloads.map { it.title })
        assertEquals(sheet.contentView, sheet.viewAnimator.currentView)

        sheet.recyclerView.measure(0, 0)
        sheet.recyclerView.layout(0, 0, 1000, 2000)
        sheet.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.downloadButton.performClick()
        idle()
        assertTrue(sheet.isRemoving || sheet.isDetached || !sheet.isAdded)
        val downloads = getDatabase(browser.requireContext()).downloadsWithPartsDao
        waitFor("the download") { inBackground { downloads.getDownloadsWithParts().blockingGet() }.any { it.download.url == "${site.url}/clip.mp4" && it.download.state == Download.STATE_DONE } }

        open("/plain.html")
        assertTrue(store.isEmpty())
    }

    @Test
    fun sheetIsEmptyWithoutVideosOrBackend() {
        open("/plain.html")
        val noVideo = sheet()
        assertEquals(noVideo.emptyView, noVideo.viewAnimator.currentView)
        noVideo.dismiss()
        idle()

        backend.stop(0)
        val unreachable = sheet()
        assertEquals(unreachable.emptyView, unreachable.viewAnimator.currentView)

        // Leaving the screen while a request runs drops it with the bookmark lookup.
        browser.downloadFloatingButton.performClick()
        browser.parentFragmentManager.beginTransaction().remove(browser).commitNow()
        assertEquals(0, browser.presenter.disposables.size())
    }

    @Test
    fun reportSendsTheHostOrTheWholeUrl() {
        open("/plain.html")
        val sheet = sheet()
        sheet.reportButton.performClick()
        idle()
        assertEquals(browser.getString(R.string.available_downloads_thank_you), ShadowToast.getTextOfLatestToast())
        assertTrue(!sheet.isAdded)
        store.currentUrl = "about:blank"
        sheet.presenter.onReportClicked()
        val reports = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.contains("not_working_video_site") }
        assertTrue(reports.toString(), reports[0].contains("site=127.0.0.1") && reports[1].contains("site=about:blank"))
    }
}
