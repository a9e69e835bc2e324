package com.calderen.android

import android.content.Context
import com.calderen.android.injection.ApplicationComponent

/**
 * The application's Dagger component, reached from any context of this process.
 */
fun Context.getAppComponent(): ApplicationComponent =
    (applicationContext as VideoDownloaderApplication).appComponent
