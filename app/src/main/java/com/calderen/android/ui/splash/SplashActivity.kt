/*
 * Starts MainActivity and finishes at once, so pressing back on the main screen does not return
 * here.
 */
package com.calderen.android.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calderen.android.getAppComponent
import com.calderen.android.ui.MainActivity

/**
 * The launcher: opens the main screen.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getAppComponent().inject(this)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
