/*
 * Keeps the three screens in one container. Each screen is created on its first selection under
 * its tag and is afterwards only hidden or shown, so it keeps its state while hidden. Back goes to
 * the browser first, but only when the browser is the visible screen.
 */
package com.calderen.android.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.calderen.R
import com.calderen.android.getAppComponent
import com.calderen.android.ui.browser.BrowserFragment
import com.calderen.android.ui.downloads.DownloadsFragment
import com.calderen.android.ui.videos.VideosFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Shows the browser first; the bottom bar switches between the browser, the downloads and the
 * videos, each kept while hidden.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getAppComponent().inject(this)
        setContentView(R.layout.activity_main)
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_downloads -> show(TAG_DOWNLOADS) { DownloadsFragment() }
                R.id.nav_videos -> show(TAG_VIDEOS) { VideosFragment() }
                else -> show(TAG_BROWSER) { BrowserFragment.newInstance() }
            }
            // Returning true lets the bar mark the tapped item as selected.
            true
        }
        // After recreation the fragment manager restores the fragments itself, so adding the
        // browser again here would create a second one.
        if (savedInstanceState == null) {
            show(TAG_BROWSER) { BrowserFragment.newInstance() }
        }
    }

    // commitNow applies the transaction at once, so a following findFragmentByTag already sees a
    // fragment this call added.
    private fun show(tag: String, create: () -> Fragment) {
        val fragments = supportFragmentManager
        fragments.beginTransaction().apply {
            // Every fragment is hidden first, and then only the target is shown or added, so after
            // this call only the target is visible.
            fragments.fragments.forEach { hide(it) }
            fragments.findFragmentByTag(tag)?.let { show(it) } ?: add(R.id.container, create(), tag)
        }.commitNow()
    }

    override fun onBackPressed() {
        // The browser gets the back press only when it exists and is visible. If it is hidden,
        // missing, or returns false from handleBackPress, the activity's default back behaviour
        // runs.
        val browser = supportFragmentManager.findFragmentByTag(TAG_BROWSER) as BrowserFragment?
        if (browser?.isVisible != true || !browser.handleBackPress()) {
            super.onBackPressed()
        }
    }

    companion object {
        const val TAG_BROWSER = "browser"
        const val TAG_DOWNLOADS = "downloads"
        const val TAG_VIDEOS = "videos"
    }
}
