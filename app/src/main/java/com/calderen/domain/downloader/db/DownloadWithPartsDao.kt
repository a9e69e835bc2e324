/*
 * Room DAO that writes part rows and reads downloads with their parts, newest id first.
 * @Transaction runs the download query and the parts query as one consistent read.
 */
package com.calderen.domain.downloader.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Maybe

@Dao
interface DownloadWithPartsDao {
    @Insert
    fun insertParts(parts: List<DownloadPart>): List<Long>

    @Update
    fun updatePart(part: DownloadPart)

    @Transaction
    @Query("SELECT * FROM downloads ORDER BY id DESC")
    fun getDownloadsWithParts(): Maybe<List<DownloadWithParts>>
}
