package com.calderen.domain.downloader.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The byte range [start, end] of a download that one thread fetches.
 */
@Entity(
    tableName = "download_parts",
    foreignKeys = [ForeignKey(entity = Download::class, parentColumns = ["id"], childColumns = ["downloadId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("downloadId")]
)
data class DownloadPart(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var downloadId: Long = 0,
    var start: Long = 0,
    var end: Long = 0,
    var downloaded: Long = 0
)
