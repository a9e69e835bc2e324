package com.calderen.android.ui.bookmarks

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Lists the bookmarks; the one picked comes back under "ARG_URL".
 */
class BookmarksActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, BookmarksFragment()).commit()
        }
    }
}
