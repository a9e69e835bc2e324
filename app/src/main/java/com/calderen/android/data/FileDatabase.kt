/*
 * Declares the Room database at schema version 1 holding video file, photo file and bookmark
 * entities, with Converters for non-primitive columns and one DAO accessor.
 */
package com.calderen.android.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.calderen.android.data.model.Bookmark
import com.calderen.android.data.model.PhotoFile
import com.calderen.android.data.model.VideoFile

@Database(
    entities = [VideoFile::class, PhotoFile::class, Bookmark::class],
    version = 1,
    exportSchema = true
)
@TypeConverters(Converters::class)
abstract class FileDatabase : RoomDatabase() {
    abstract fun getFileDao(): FileDao
}
