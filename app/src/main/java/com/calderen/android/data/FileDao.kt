/*
 * Room access to the bookmarks and video_files tables. Both list queries return the newest rows
 * first, by descending id, and each insert returns the id of the new row.
 */
package com.calderen.android.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.calderen.android.data.model.Bookmark
import com.calderen.android.data.model.VideoFile
import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
interface FileDao {
    /**
     * Completes empty when no bookmark has this URL.
     */
    @Query("SELECT * FROM bookmarks WHERE url = :url LIMIT 1")
    fun getBookmarkByUrl(url: String): Maybe<Bookmark>

    @Query("SELECT * FROM bookmarks ORDER BY id DESC")
    fun getBookmarks(): Maybe<List<Bookmark>>

    /**
     * Returns a plain Long rather than a reactive type, so it runs on the calling thread.
     */
    @Insert
    fun insertBookmark(bookmark: Bookmark): Long

    /**
     * Room deletes by primary key, so only the bookmark's id has to match.
     */
    @Delete
    fun deleteBookmarkById(bookmark: Bookmark): Completable

    @Insert
    fun insertVideoFile(videoFile: VideoFile): Long

    @Query("SELECT * FROM video_files ORDER BY id DESC")
    fun getVideoFiles(): Maybe<List<VideoFile>>
}
