/*
 * Fetches the whole file with one plain GET and writes each chunk to the target path. After every
 * chunk it saves the download's running byte count. It throws when the answer is not 2xx.
 */
package com.calderen.domain.downloader

import android.content.Context
import com.calderen.android.getAppComponent
import com.calderen.domain.downloader.db.Download
import com.calderen.domain.downloader.db.DownloadDao
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject

/**
 * Fetches the whole file in one stream.
 */
class SingleThreadedDownloader(context: Context, private val download: Download) {

    @Inject
    lateinit var okHttpClient: OkHttpClient
    @Inject
    lateinit var downloadDao: DownloadDao

    init {
        context.getAppComponent().inject(this)
    }

    fun download() {
        okHttpClient.newCall(Request.Builder().url(download.url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${download.url}")
            // FileOutputStream truncates an existing file, so a rerun writes from byte 0.
            FileOutputStream(download.filePath).use { output ->
                response.body()!!.byteStream().forEachChunk { buffer, count ->
                    output.write(buffer, 0, count)
                    download.downloaded += count
                    // A download with no part rows has its progress read from this field by
                    // DownloadWithParts.
                    downloadDao.update(download)
                }
            }
        }
    }
}
