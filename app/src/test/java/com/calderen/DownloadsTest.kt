/*
 * Robolectric tests for downloading. One test serves a file over loopback, both with and without
 * range support. It starts a parted download, a plain download through the WebView and one for a
 * missing path, then waits for all three to settle. It checks the database rows, the bytes on
 * disk, the downloads list's progress and that the videos list plays the file. The other test
 * checks how byte ranges are split.
 */
package com.calderen

import com.calderen.android.data.model.VideoFile
import com.calderen.android.getAppComponent
import com.calderen.android.ui.ext.ListAdapter
import com.calderen.android.ui.player.PlayerActivity
import com.calderen.android.views.DownloadView
import com.calderen.domain.downloader.MultiThreadedDownloader
import com.calderen.domain.downloader.db.Download
import com.calderen.domain.downloader.db.DownloadWithParts
import com.calderen.domain.downloader.db.getDatabase
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.fragment_web_view.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    /**
     * The bytes vary with position, so a chunk written at the wrong offset fails the array
     * compare.
     */
    private val video = ByteArray(300_000) { (it * 31 % 251).toByte() }

    @Test
    fun downloadsLandOnDiskAndAreListedAndPlayed() {
        val ranged = serve(mapOf("/parts.mp4" to video))
        // Without range support the app fetches the file in one stream, leaving no part rows.
        val plain = serve(mapOf("/stream.mp4" to video), ranges = false)
        val main = launch().get()
        main.getAppComponent().downloadManager.startDownload("${ranged.url}/parts.mp4")
        shadowOf(main.browser.webView).downloadListener.onDownloadStart("${plain.url}/stream.mp4", "", "", "video/mp4", 0)
        // The server answers 404 for this path, so this download must end FAILED.
        main.getAppComponent().downloadManager.startDownload("${ranged.url}/missing.mp4")

        val dao = getDatabase(main).downloadsWithPartsDao
        // the database lives as long as the process, so it also holds other tests' downloads
        val ours = { inBackground { dao.getDownloadsWithParts().blockingGet() }.filter { it.download.url.startsWith(ranged.url) || it.download.url.startsWith(plain.url) } }
        // Counts settled downloads: DONE and FAILED are the only states at or above DONE.
        waitFor("three downloads") { ours().count { it.download.state >= Download.STATE_DONE } == 3 }
        // Keys rows by the last path segment of each URL.
        val downloads = ours().associateBy { File(it.download.url).name }
        assertEquals(Download.STATE_FAILED, downloads.getValue("missing.mp4").download.state)
        assertEquals(MultiThreadedDownloader.PARTS, downloads.getValue("parts.mp4").parts.size)
        assertEquals(0, downloads.getValue("stream.mp4").parts.size)
        listOf("parts.mp4", "stream.mp4").forEach {
            assertEquals(Download.STATE_DONE, downloads.getValue(it).download.state)
            assertArrayEquals(video, File(downloads.getValue(it).download.filePath).readBytes())
        }

        main.bottomNavigation.selectedItemId = R.id.nav_downloads
        val list = main.supportFragmentManager.findFragmentByTag("downloads")!!.recyclerView
        val rows = list.adapter as ListAdapter<DownloadWithParts>
        waitFor("the downloads list") { rows.items.any { it.download.id == downloads.getValue("parts.mp4").download.id } }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        val row = rows.items.indexOfFirst { it.download.id == downloads.getValue("parts.mp4").download.id }
        // A finished parted download's row shows full progress.
        assertEquals(100, (list.findViewHolderForAdapterPosition(row)!!.itemView as DownloadView).progressBar.progress)

        main.bottomNavigation.selectedItemId = R.id.nav_videos
        val videos = main.supportFragmentManager.findFragmentByTag("videos")!!.recyclerView
        val files = videos.adapter as ListAdapter<VideoFile>
        waitFor("the videos list") { files.items.any { it.url == "${plain.url}/stream.mp4" } }
        videos.measure(0, 0)
        videos.layout(0, 0, 1000, 5000)
        // Tapping the plain download's row starts the player for that file.
        videos.findViewHolderForAdapterPosition(files.items.indexOfFirst { it.url == "${plain.url}/stream.mp4" })!!.itemView.performClick()
        val play = shadowOf(main).nextStartedActivity
        val player = Robolectric.buildActivity(PlayerActivity::class.java, play).setup().get()
        // The player hands the path from its intent to its video view.
        assertEquals(play.getStringExtra(PlayerActivity.ARG_PATH), shadowOf(player.videoView).videoPath)
        ranged.stop(0)
        plain.stop(0)
    }

    @Test
    fun rangesSplitTheFileWithoutGapsOrOverlap() {
        // 10 bytes into 4 gives part size (10 + 3) / 4 = 3, so 0..2, 3..5, 6..8 and a clamped
        // 9..9; 3 bytes into 4 gives part size 1 and only three ranges.
        assertEquals(listOf(0L..2L, 3L..5L, 6L..8L, 9L..9L), MultiThreadedDownloader.splitIntoRanges(10, 4))
        assertEquals(listOf(0L..0L, 1L..1L, 2L..2L), MultiThreadedDownloader.splitIntoRanges(3, 4))
    }
}
