package com.calderen.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A finished download on disk.
 */
@Entity(tableName = "video_files")
data class VideoFile(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var path: String = "",
    var url: String = "",
    var size: Long = 0
)
