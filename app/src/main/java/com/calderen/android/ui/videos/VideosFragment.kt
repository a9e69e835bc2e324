/*
 * Loads the recorded video files, newest first, and shows each one by its file name. A tap opens
 * PlayerActivity with that file's full path.
 */
package com.calderen.android.ui.videos

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.calderen.android.data.FileDao
import com.calderen.android.data.model.VideoFile
import com.calderen.android.getAppComponent
import com.calderen.android.ui.ext.ListAdapter
import com.calderen.android.ui.ext.ListFragment
import com.calderen.android.ui.ext.inflate
import com.calderen.android.ui.player.PlayerActivity
import java.io.File
import javax.inject.Inject

/**
 * The finished videos; a tap plays one.
 */
class VideosFragment : ListFragment<VideoFile>() {

    @Inject
    lateinit var fileDao: FileDao

    override val adapter = ListAdapter<VideoFile>({ it inflate android.R.layout.simple_list_item_1 }) { view, video ->
        (view as TextView).text = File(video.path).name
        view.setOnClickListener {
            // The full path goes under ARG_PATH, the key PlayerActivity reads; the row shows only
            // the file name.
            startActivity(Intent(context, PlayerActivity::class.java).putExtra(PlayerActivity.ARG_PATH, video.path))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injected before onViewCreated calls loadItems, which needs fileDao.
        context.getAppComponent().inject(this)
    }

    override fun loadItems() = fileDao.getVideoFiles()
}
