/*
 * A Room row in photo_files; an id of 0 is generated on insert.
 */
package com.calderen.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "photo_files")
data class PhotoFile(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var path: String = ""
)
