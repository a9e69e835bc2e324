/*
 * Builds a VideoView in code with the standard media controls, points it at the file path from the
 * intent, and starts playback at once.
 */
package com.calderen.android.ui.player

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.calderen.android.getAppComponent

/**
 * Plays the video file given under ARG_PATH.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * Set in onCreate; this view is the activity's whole content.
     */
    lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getAppComponent().inject(this)
        videoView = VideoView(this)
        setContentView(videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(intent.getStringExtra(ARG_PATH))
        videoView.start()
    }

    companion object {
        const val ARG_PATH = "ARG_PATH"
    }
}
