/*
 * Room database holding the downloads and download_parts tables; getDatabase builds it once per
 * process and hands every caller the same instance.
 */
package com.calderen.domain.downloader.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Download::class, DownloadPart::class], version = 1, exportSchema = false)
abstract class DownloadDatabase : RoomDatabase() {
    abstract val downloadDao: DownloadDao
    abstract val downloadsWithPartsDao: DownloadWithPartsDao
}

private lateinit var instance: DownloadDatabase

/**
 * One database per process, like getFileDatabase.
 */
fun getDatabase(context: Context): DownloadDatabase {
    // The class lock stops two threads calling at once from each building a database;
    // applicationContext keeps no Activity alive.
    synchronized(DownloadDatabase::class.java) {
        if (!::instance.isInitialized) {
            instance = Room.databaseBuilder(
                context.applicationContext, DownloadDatabase::class.java, "downloads.db"
            ).build()
        }
    }
    return instance
}
