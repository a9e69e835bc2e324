package com.calderen.android.ads

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.ByteArrayInputStream

/**
 * Tells ad requests by their host, from the host list shipped in assets/ad_hosts.txt.
 */
object AdBlocker {
    private const val AD_HOSTS_FILE = "ad_hosts.txt"

    @Volatile
    private var adHosts: Set<String> = emptySet()

    /**
     * Reads the list on a background thread and hands it over on the given scheduler.
     */
    fun init(context: Context, scheduler: Scheduler) {
        Single.fromCallable {
            context.assets.open(AD_HOSTS_FILE).bufferedReader().useLines { lines ->
                lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toSet()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .subscribe({ adHosts = it }, { Timber.e(it) })
    }

    /**
     * True when the URL's host, or a domain it belongs to, is on the list.
     */
    fun isAd(url: String): Boolean {
        var host = Uri.parse(url).host ?: return false
        while (true) {
            if (host in adHosts) return true
            host = host.substringAfter('.', "").ifEmpty { return false }
        }
    }

    fun createEmptyResource() = WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
}
