/*
 * Splits a download of known size into PARTS byte ranges and stores one DownloadPart row for each
 * range. It then sizes the target file and fetches every range at once on RxJava io threads. Each
 * range is written at its own offset, and its progress is saved after every chunk. download()
 * blocks its caller until all parts finish and throws if any part failed.
 */
package com.calderen.domain.downloader

import android.content.Context
import com.calderen.android.getAppComponent
import com.calderen.domain.downloader.db.Download
import com.calderen.domain.downloader.db.DownloadPart
import com.calderen.domain.downloader.db.DownloadWithPartsDao
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * Fetches the file's byte ranges at once, each into its place in the one file, keeping each part's
 * progress.
 */
class MultiThreadedDownloader(context: Context, private val download: Download) {

    @Inject
    lateinit var okHttpClient: OkHttpClient
    @Inject
    lateinit var downloadWithPartsDao: DownloadWithPartsDao

    init {
        context.getAppComponent().inject(this)
    }

    fun download() {
        val parts = splitIntoRanges(download.size, PARTS).map { DownloadPart(downloadId = download.id, start = it.first, end = it.last) }
        // Room returns the new row ids in list order; copying them back lets updatePart find each
        // row by primary key.
        downloadWithPartsDao.insertParts(parts).forEachIndexed { i, id -> parts[i].id = id }
        // Sizing the file first lets each part seek to its start and write there, whatever order
        // the parts finish in.
        RandomAccessFile(download.filePath, "rw").use { it.setLength(download.size) }
        // delayErrors true lets the other parts run to the end when one fails; blockingAwait then
        // rethrows the error.
        Observable.fromIterable(parts)
            .flatMapCompletable({ part -> Completable.fromAction { fetch(part) }.subscribeOn(Schedulers.io()) }, true)
            .blockingAwait()
        download.downloaded = download.size
    }

    private fun fetch(part: DownloadPart) {
        val request = Request.Builder().url(download.url).header("Range", "bytes=${part.start}-${part.end}").build()
        okHttpClient.newCall(request).execute().use { response ->
            if (response.code() != HttpURLConnection.HTTP_PARTIAL) throw IOException("HTTP ${response.code()} for bytes ${part.start}-${part.end}")
            // Each part opens its own handle, so the threads' seek positions don't clash.
            RandomAccessFile(download.filePath, "rw").use { file ->
                file.seek(part.start)
                response.body()!!.byteStream().forEachChunk { buffer, count ->
                    file.write(buffer, 0, count)
                    part.downloaded += count
                    downloadWithPartsDao.updatePart(part)
                }
            }
        }
        // For range 0..2, three bytes must arrive; a shorter body fails the part.
        if (part.downloaded != part.end - part.start + 1) throw IOException("Bytes ${part.start}-${part.end} ended early")
    }

    companion object {
        const val PARTS = 4

        /**
         * Splits [0, size) into at most `parts` ranges of equal length, the last one shorter.
         */
        fun splitIntoRanges(size: Long, parts: Int): List<LongRange> {
            // Ceiling division: size 10 and 4 parts give (10 + 3) / 4 = 3. A size of 0 gives a
            // step of 0, which step rejects.
            val partSize = (size + parts - 1) / parts
            // Starts 0, 3, 6 and 9 give 0..2, 3..5, 6..8 and 9..9, the last one clamped to size.
            return (0 until size step partSize).map { it..minOf(size, it + partSize) - 1 }
        }
    }
}
