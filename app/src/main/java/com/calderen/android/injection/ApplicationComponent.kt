/*
 * Declares the singleton-scoped Dagger graph built from ApplicationModule. Its inject methods fill
 * the @Inject fields of activities, fragments, views, the worker and the downloaders, all of which
 * are created outside Dagger. Its property accessors give shared graph objects to callers that are
 * not injected. Because the component is @Singleton, each @Singleton provider in the module yields
 * one instance per component. As a result, every injected class shares the same DownloadManager,
 * MediaStore and preferences.
 */
package com.calderen.android.injection

import android.app.Application
import android.content.SharedPreferences
import com.calderen.android.data.ApplicationPreferences
import com.calderen.android.injection.module.ApplicationModule
import com.calderen.android.ui.MainActivity
import com.calderen.android.ui.available_downloads.AvailableDownloadsFragment
import com.calderen.android.ui.bookmarks.BookmarksFragment
import com.calderen.android.ui.browser.BrowserFragment
import com.calderen.android.ui.common.AppRateDialog
import com.calderen.android.ui.downloads.DownloadsFragment
import com.calderen.android.ui.intro.IntroGDPRSlide
import com.calderen.android.ui.player.PlayerActivity
import com.calderen.android.ui.splash.SplashActivity
import com.calderen.android.ui.videos.VideosFragment
import com.calderen.android.views.DownloadView
import com.calderen.android.views.PrivateWebView
import com.calderen.domain.downloader.DownloadManager
import com.calderen.domain.downloader.DownloadWorker
import com.calderen.domain.downloader.MultiThreadedDownloader
import com.calderen.domain.downloader.SingleThreadedDownloader
import com.calderen.domain.media.MediaStore
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun inject(application: Application)
    fun inject(videosFragment: VideosFragment)
    fun inject(bookmarksFragment: BookmarksFragment)

    /**
     * Each accessor returns the module's scoped instance and builds it on first access.
     */
    val application: Application
    val applicationPreferences: ApplicationPreferences
    val downloadManager: DownloadManager
    val mediaStore: MediaStore
    val sharedPreferences: SharedPreferences

    fun inject(view: DownloadView)
    fun inject(view: PrivateWebView)
    fun inject(downloadWorker: DownloadWorker)
    fun inject(downloader: MultiThreadedDownloader)
    fun inject(downloader: SingleThreadedDownloader)
    fun inject(mainActivity: MainActivity)
    fun inject(downloadsFragment: DownloadsFragment)
    fun inject(splashActivity: SplashActivity)
    fun inject(playerActivity: PlayerActivity)
    fun inject(introGDPRSlide: IntroGDPRSlide)
    fun inject(appRateDialog: AppRateDialog)
    fun inject(browserFragment: BrowserFragment)
    fun inject(bottomSheetFragment: AvailableDownloadsFragment)

}
