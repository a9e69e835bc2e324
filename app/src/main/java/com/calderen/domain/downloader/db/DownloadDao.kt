/*
 * Room DAO for the downloads table: insert returns the new row id, update matches the row by
 * primary key and getDownload reads one row by id.
 */
package com.calderen.domain.downloader.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface DownloadDao {
    @Insert
    fun insert(download: Download): Long

    @Update
    fun update(download: Download)

    @Query("SELECT * FROM downloads WHERE id = :id")
    fun getDownload(id: Long): Download
}
