/*
 * Builds one process-wide FileDatabase on first call and returns that same instance on every later
 * call.
 */
@file:JvmName("FileDatabaseKt")

package com.calderen.android.data

import android.content.Context
import androidx.room.Room
import com.calderen.domain.downloader.db.DownloadDatabase

private lateinit var instance: FileDatabase

fun getFileDatabase(context: Context): FileDatabase {
    // The lock is the DownloadDatabase class object, so concurrent first calls still build only
    // one instance.
    synchronized(DownloadDatabase::class.java) {
        if (!::instance.isInitialized) {
            // Using applicationContext keeps the cached database from holding an Activity.
            instance = Room.databaseBuilder(
                context.applicationContext, FileDatabase::class.java, "video-downloader.db"
            ).build()
        }
    }
    return instance
}
