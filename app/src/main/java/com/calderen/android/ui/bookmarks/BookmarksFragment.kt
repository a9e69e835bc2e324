/*
 * Lists the stored bookmarks, newest first. Each row shows the URL with the favicon on its left. A
 * tap sets the URL as the activity's result under ARG_URL and finishes the activity.
 */
package com.calderen.android.ui.bookmarks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import com.calderen.android.data.FileDao
import com.calderen.android.data.model.Bookmark
import com.calderen.android.getAppComponent
import com.calderen.android.ui.ext.ListAdapter
import com.calderen.android.ui.ext.ListFragment
import com.calderen.android.ui.ext.inflate
import javax.inject.Inject

class BookmarksFragment : ListFragment<Bookmark>() {

    @Inject
    lateinit var fileDao: FileDao

    override val adapter = ListAdapter<Bookmark>({ it inflate android.R.layout.simple_list_item_1 }) { view, bookmark ->
        (view as TextView).text = bookmark.url
        // Passing null when there is no favicon clears a drawable left by a recycled row.
        view.setCompoundDrawablesWithIntrinsicBounds(bookmark.faviconBitmap?.let { BitmapDrawable(resources, it) }, null, null, null)
        view.setOnClickListener { pick(bookmark.url) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injected in onAttach, before ListFragment's onViewCreated calls loadItems, which reads
        // fileDao.
        context.getAppComponent().inject(this)
    }

    override fun loadItems() = fileDao.getBookmarks()

    /**
     * RESULT_OK together with the URL extra is what the caller receives; finish closes the
     * bookmarks screen.
     */
    private fun pick(url: String) {
        requireActivity().apply {
            setResult(Activity.RESULT_OK, Intent().putExtra("ARG_URL", url))
            finish()
        }
    }
}
