package com.calderen

import android.os.Looper
import com.calderen.android.ui.MainActivity
import com.calderen.android.ui.browser.BrowserFragment
import com.calderen.android.ui.splash.SplashActivity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetAddress
import java.net.InetSocketAddress

/** Starts the app from its launcher, as Android would, and returns the main screen. */
fun launch(): ActivityController<MainActivity> {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    idle()
    return main
}

val MainActivity.browser get() = supportFragmentManager.findFragmentByTag(MainActivity.TAG_BROWSER) as BrowserFragment

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, while background threads work. */
fun waitFor(what: String, condition: () -> Boolean) {
    repeat(1500) {
        idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Serves on loopback; each path answers the bytes given, taking byte ranges when ranges is true. */
fun serve(files: Map<String, ByteArray>, ranges: Boolean = true): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> answer(exchange, files[exchange.requestURI.path], ranges) }
        start()
    }

val HttpServer.url get() = "http://127.0.0.1:${address.port}"

private fun answer(exchange: HttpExchange, file: ByteArray?, ranges: Boolean) {
    exchange.use {
        if (file == null) return it.sendResponseHeaders(404, -1)
        val range = it.requestHeaders.getFirst("Range")?.takeIf { ranges }?.removePrefix("bytes=")?.split("-")
        val start = range?.get(0)?.toInt() ?: 0
        val end = range?.get(1)?.toInt() ?: file.size - 1
        if (ranges) it.responseHeaders.set("Accept-Ranges", "bytes")
        if (it.requestMethod == "HEAD") {
            it.responseHeaders.set("Content-Length", file.size.toString())
            return it.sendResponseHeaders(200, -1)
        }
        it.sendResponseHeaders(if (range != null) 206 else 200, (end - start + 1).toLong())
        it.responseBody.write(file, start, end - start + 1)
    }
}

/** Runs database work off the main thread, as Room asks. */
fun <T> inBackground(block: () -> T): T {
    var result: Result<T>? = null
    kotlin.concurrent.thread { result = runCatching(block) }.join()
    return result!!.getOrThrow()
}
