/*
 * Launches the app through its splash screen and checks that the browser opens the DuckDuckGo
 * start page. The menu must offer to add that page as a bookmark, so it starts out unbookmarked.
 */
package com.calderen

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlinx.android.synthetic.main.fragment_web_view.*

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensTheBrowserOnTheStartPage() {
        val browser = launch().get().browser
        assertEquals("https://duckduckgo.com", shadowOf(browser.webView).lastLoadedUrl)
        assertEquals("Add to bookmarks", browser.toolbar.menu.findItem(R.id.action_bookmarks).title)
    }
}
