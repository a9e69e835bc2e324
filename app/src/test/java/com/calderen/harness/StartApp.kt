package com.calderen.harness

import android.os.Looper
import com.calderen.android.ui.MainActivity
import com.calderen.android.ui.browser.BrowserFragment
import com.calderen.android.ui.splash.SplashActivity
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_web_view.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: starts the app from its launcher under Robolectric, as Android would, and prints
 * what the screen then holds. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val browser = main.supportFragmentManager.findFragmentByTag(MainActivity.TAG_BROWSER) as BrowserFragment
        println("Screen: ${main.javaClass.simpleName} showing ${browser.javaClass.simpleName}")
        println("Page loaded: ${shadowOf(browser.webView).lastLoadedUrl}")
        println("Address field hint: ${browser.urlView.hint}")
        val menu = browser.toolbar.menu
        println("Toolbar menu: " + (0 until menu.size()).joinToString(" | ") { "${menu.getItem(it).title}" })
        println("Download button: ${browser.downloadFloatingButton.text}")
        val tabs = main.bottomNavigation.menu
        println("Bottom bar: " + (0 until tabs.size()).joinToString(" | ") { "${tabs.getItem(it).title}" })
    }
}
