package com.calderen.domain.downloader.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One download: where it comes from, where it goes, how far it is and its state.
 */
@Entity(tableName = "downloads")
data class Download(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var url: String = "",
    var filePath: String = "",
    var size: Long = -1,
    var downloaded: Long = 0,
    var state: Int = STATE_QUEUED
) {
    companion object {
        const val STATE_QUEUED = 0
        const val STATE_RUNNING = 1
        const val STATE_DONE = 2
        const val STATE_FAILED = 3
    }
}
