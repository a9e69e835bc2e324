/*
 * Sets up app-wide services when the process starts: it initializes the Audience Network ads SDK,
 * starts the ad blocker on the main-thread scheduler, then builds the Dagger graph.
 */
package com.calderen.android

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.facebook.ads.AudienceNetworkAds
import com.calderen.android.ads.AdBlocker
import com.calderen.android.injection.ApplicationComponent
import com.calderen.android.injection.DaggerApplicationComponent
import com.calderen.android.injection.module.ApplicationModule
import io.reactivex.android.schedulers.AndroidSchedulers

open class VideoDownloaderApplication : MultiDexApplication() {

    val appComponent: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder().applicationModule(ApplicationModule(this)).build()
    }

    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
        AdBlocker.init(this, AndroidSchedulers.mainThread())
        // Reading the lazy property forces the component to be built here, not at the first
        // injection.
        appComponent
    }
}
