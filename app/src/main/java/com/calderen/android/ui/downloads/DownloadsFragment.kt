/*
 * Lists each download with its parts as a DownloadView row. The rows are read from
 * DownloadWithPartsDao and loaded again whenever the screen is shown.
 */
package com.calderen.android.ui.downloads

import android.content.Context
import com.calderen.android.getAppComponent
import com.calderen.android.ui.ext.ListAdapter
import com.calderen.android.ui.ext.ListFragment
import com.calderen.android.views.DownloadView
import com.calderen.domain.downloader.db.DownloadWithParts
import com.calderen.domain.downloader.db.DownloadWithPartsDao
import javax.inject.Inject

class DownloadsFragment : ListFragment<DownloadWithParts>() {

    @Inject
    lateinit var downloadWithPartsDao: DownloadWithPartsDao

    /**
     * Rows are built in code rather than inflated; bind sets the file name and the percent done.
     */
    override val adapter = ListAdapter<DownloadWithParts>({ DownloadView(it.context) }) { view, download ->
        (view as DownloadView).bind(download)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injected before onViewCreated calls loadItems, which needs the DAO.
        context.getAppComponent().inject(this)
    }

    override fun loadItems() = downloadWithPartsDao.getDownloadsWithParts()
}
