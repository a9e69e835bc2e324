package com.calderen.domain.downloader.db

import androidx.room.Embedded
import androidx.room.Relation

class DownloadWithParts {
    @Embedded
    lateinit var download: Download

    @Relation(parentColumn = "id", entityColumn = "downloadId")
    var parts: List<DownloadPart> = listOf()

    /**
     * Bytes fetched so far: the parts' sum when it was fetched in parts.
     */
    val downloaded: Long
        get() = if (parts.isEmpty()) download.downloaded else parts.fold(0L) { sum, part -> sum + part.downloaded }
}
