/*
 * Collects media found at remote URLs into a synchronized set ordered by
 * Media.DESCENDING_COMPARATOR, which callers read through MediaStore. addVideo probes each URL's
 * content length on an IO thread. On the main thread, it wraps the URL and title in a Media and
 * adds it only when that length is positive.
 */
package com.calderen.domain.media

import com.calderen.android.data.model.Media

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class InMemoryMediaStore @Inject constructor() : MediaStore {
    /**
     * A sorted set treats entries the comparator ranks equal as duplicates, so a Media comparing
     * equal to one already held is not added.
     */
    override val videos: MutableSet<Media> = Collections.synchronizedSet(sortedSetOf(comparator = Media.DESCENDING_COMPARATOR))
    override var currentUrl: String = ""
    private val disposables = CompositeDisposable()

    override fun isEmpty(): Boolean {
        return videos.isEmpty()
    }

    override fun clear() {
        videos.clear()
    }

    override fun addVideo(url: String, title: String?, mimeType: String) {
        // mimeType is only logged here; title may be null and is set on the Media as is.
        Timber.d("PrivateWebViewClient: Video found $url mime type: $mimeType")
        disposables.add(
        getMediaSize(url)
                .filter { it > 0 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                           val media = Media(url)
                           media.video.videoUrl = url
                           media.video.title = title
                           media.size = it

                           videos.add(media)
                       }, { Timber.e(it) }))
    }

    // Emits the content length reported by the remote server for the given url
    private fun getMediaSize(remoteFileUrl: String): Observable<Int> {
        return Observable.create<Int> { emitter ->
            try {
                val connection = URL(remoteFileUrl).openConnection()
                // URLConnection reports -1 when the length is unknown or above Int.MAX_VALUE, so
                // the filter in addVideo drops that URL.
                emitter.onNext(connection.contentLength)
                (connection as? HttpURLConnection)?.disconnect()
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
