/*
 * Each call starts one download. Off the main thread it picks a target file, inserts a Download
 * row, and runs a DownloadWorker to completion on the same io thread. The subscription is not
 * kept, so nothing here cancels it, and its outcome is only logged.
 */
package com.calderen.domain.downloader

import android.app.Application
import android.os.Environment
import android.webkit.URLUtil
import com.calderen.domain.Analytics
import com.calderen.domain.downloader.db.Download
import com.calderen.domain.downloader.db.DownloadDao
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.File

class DownloadManager(
    private val application: Application,
    private val downloadDao: DownloadDao,
    private val analytics: Analytics
) {
    /**
     * Stores the download and fetches it with a DownloadWorker, both off the main thread.
     */
    fun startDownload(url: String) {
        Completable.fromAction {
            // getExternalFilesDir returns null when external storage is unavailable; the internal
            // files directory is used instead.
            val directory = application.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: application.filesDir
            // The name is guessed from the URL alone; for a URL ending in /clip.mp4 it gives
            // clip.mp4.
            val file = File(directory, URLUtil.guessFileName(url, null, null))
            // The worker loads the download by the row id that insert returns.
            val id = downloadDao.insert(Download(url = url, filePath = file.path))
            DownloadWorker(application, id).run()
        }.subscribeOn(Schedulers.io())
            .subscribe({ Timber.d("Download of $url ended") }, { Timber.e(it) })
    }
}
