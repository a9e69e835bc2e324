/*
 * The worker injects its own client and DAOs on construction. run then probes the URL with HEAD,
 * stores the size and the running state, and hands the transfer to one of the two downloaders. It
 * writes the final state in one update at the end, blocking the calling thread the whole time.
 */
package com.calderen.domain.downloader

import android.content.Context
import com.calderen.android.data.FileDao
import com.calderen.android.data.model.VideoFile
import com.calderen.android.getAppComponent
import com.calderen.domain.downloader.db.Download
import com.calderen.domain.downloader.db.DownloadDao
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.io.InputStream
import javax.inject.Inject

/**
 * Fetches one stored download: in parts when the server takes ranges and tells the length, else in
 * one stream. The download ends done, with the file recorded as a video, or failed.
 */
class DownloadWorker(private val context: Context, private val downloadId: Long) : Runnable {

    @Inject
    lateinit var okHttpClient: OkHttpClient
    @Inject
    lateinit var downloadDao: DownloadDao
    @Inject
    lateinit var fileDao: FileDao

    init {
        context.getAppComponent().inject(this)
    }

    override fun run() {
        // Loaded before the try, so the catch can mark this same object as failed.
        val download = downloadDao.getDownload(downloadId)
        try {
            var takesRanges = false
            // use closes the HEAD response. Any non-success status throws and ends the download as
            // failed.
            okHttpClient.newCall(Request.Builder().url(download.url).head().build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${download.url}")
                // A missing or unparsable Content-Length becomes -1, which forces the
                // single-stream path.
                download.size = response.header("Content-Length")?.toLongOrNull() ?: -1
                // Only the exact value bytes counts; a missing header or none means no ranges.
                takesRanges = response.header("Accept-Ranges") == "bytes"
            }
            download.state = Download.STATE_RUNNING
            downloadDao.update(download)
            // Example: Accept-Ranges bytes with Content-Length 1048576 goes to parts. The same
            // length without that header, or a length of 0, is read as one stream.
            if (takesRanges && download.size > 0) {
                MultiThreadedDownloader(context, download).download()
            } else {
                SingleThreadedDownloader(context, download).download()
            }
            download.state = Download.STATE_DONE
            // The recorded size is the file's length on disk after the transfer, not the header
            // value.
            fileDao.insertVideoFile(VideoFile(path = download.filePath, url = download.url, size = File(download.filePath).length()))
        } catch (e: Exception) {
            Timber.e(e)
            // Any exception lands here, including one from insertVideoFile after the state was set
            // to done; the state then ends as failed.
            download.state = Download.STATE_FAILED
        }
        // One update covers both outcomes and stores whichever state the try or the catch set.
        downloadDao.update(download)
    }
}

/**
 * 64 × 1024 = 65,536 bytes per read.
 */
internal const val BUFFER_SIZE = 64 * 1024

/**
 * Reads the stream to its end, handing each chunk read to the action.
 */
internal fun InputStream.forEachChunk(action: (ByteArray, Int) -> Unit) {
    // One buffer is reused for every chunk, so action must use the bytes before it returns.
    val buffer = ByteArray(BUFFER_SIZE)
    while (true) {
        val count = read(buffer)
        // Only a negative count, meaning end of stream, stops the loop; a read of 0 bytes is still
        // passed on.
        if (count < 0) return
        action(buffer, count)
    }
}
