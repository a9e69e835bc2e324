package com.calderen

import android.content.Intent
import android.os.Looper
import com.calderen.android.ui.MainActivity
import com.calderen.android.ui.browser.BrowserFragment
import com.calderen.android.ui.splash.SplashActivity
import kotlinx.android.synthetic.main.fragment_web_view.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensTheBrowserOnTheStartPage() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val browser = main.supportFragmentManager.findFragmentByTag(MainActivity.TAG_BROWSER) as BrowserFragment
        assertEquals("https://duckduckgo.com", shadowOf(browser.webView).lastLoadedUrl)
        assertEquals("Add to bookmarks", browser.toolbar.menu.findItem(R.id.action_bookmarks).title)
    }
}
