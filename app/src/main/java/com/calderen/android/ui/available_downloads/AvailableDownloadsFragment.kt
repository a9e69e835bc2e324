/*
 * Bottom-sheet screen that lists download options for one video and lets the user start a download
 * or send a report. Injection supplies the adapter, and the presentation model is built from a
 * VideoInfo in the fragment arguments. The presenter then drives the screen through showEmptyView,
 * showVideoInfo, showThankYou and dismissView. showVideoInfo turns the video's formats and a set
 * of media into adapter rows, then switches the ViewAnimator to the content.
 */
package com.calderen.android.ui.available_downloads

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calderen.R
import com.calderen.android.data.model.Media
import com.calderen.android.injection.ApplicationComponent
import com.calderen.android.ui.ext.configureAsList
import com.calderen.mvp.BaseMvpBottomSheetFragment
import com.calderen.network.VideoInfo
import com.calderen.presentation.available_downloads.AvailableDownloadsPresentationModel
import com.calderen.presentation.available_downloads.AvailableDownloadsPresenter
import com.calderen.presentation.available_downloads.AvailableDownloadsView

import kotlinx.android.synthetic.main.fragment_available_downloads.*

import javax.inject.Inject

class AvailableDownloadsFragment : BaseMvpBottomSheetFragment<AvailableDownloadsPresentationModel, AvailableDownloadsView, AvailableDownloadsPresenter>(), AvailableDownloadsView {

    @Inject
    lateinit var adapter: AvailableDownloadsAdapter

    override fun performInjection(appComponent: ApplicationComponent) {
        appComponent.inject(this)
    }

    override fun createPresentationModel(): AvailableDownloadsPresentationModel {
        // Null when there are no arguments or no parcel under this key, and the model is then
        // built with null.
        val videoInfo: VideoInfo? = arguments?.getParcelable("key-video-info")
        return AvailableDownloadsPresentationModel(videoInfo)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Runs on every show and forces the sheet fully expanded. The !! throws if the dialog has
        // no design_bottom_sheet view.
        dialog.setOnShowListener { d ->
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behaviour = BottomSheetBehavior.from(bottomSheet!!)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_available_downloads, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun showEmptyView() {
        viewAnimator.setDisplayedChildId(emptyView.id)
    }

    override fun showVideoInfo(videoInfo: VideoInfo?, videos: Set<Media>) {
        // With info present, the title is set and the thumbnail is loaded by Glide tied to this
        // fragment. Without it, the image container is hidden.
        videoInfo?.apply {
            titleTextView.text = fullTitle
            Glide
                .with(this@AvailableDownloadsFragment)
                .load(thumbnail)
                .into(thumbnailImageView)

            imageContainer.visibility = View.VISIBLE
        } ?: run {
            imageContainer.visibility = View.GONE
        }

        // Example: info with 3 formats, one of them rtmp, plus 2 media gives a recommended header,
        // 2 format rows, an others header and 2 media rows, 6 in all. Null info with 2 media gives
        // just 2 rows and no header.
        adapter.downloads = mutableListOf<DownloadModel>().apply {
            videoInfo?.apply {
                // The recommended header is added whenever formats is non-empty, even if the
                // protocol filter below drops every format.
                if (formats.isNotEmpty()) {
                    add(HeaderDownloadModel(getString(R.string.available_downloads_recommended)))
                    addAll(
                        formats
                            .filter { it.protocol == "http" || it.protocol == "https" }
                            .map {
                                VideoDownloadModel(
                                    title = it.formatId,
                                    url = it.url
                                )
                            }
                    )
                }
            }

            if (videos.isNotEmpty()) {
                // The others header is added only when info exists, so media shown without info
                // get no header.
                videoInfo?.apply {
                    add(HeaderDownloadModel(getString(R.string.available_downloads_others)))
                }

                addAll(
                    videos.map {
                        VideoDownloadModel(
                            title = it.title,
                            url = it.orginalMediaPath
                        )
                    }
                )
            }
        }

        viewAnimator.setDisplayedChildId(contentView.id)
    }

    override fun showThankYou() {
        Toast.makeText(requireContext(), getString(R.string.available_downloads_thank_you), Toast.LENGTH_SHORT).show()
    }

    override fun dismissView() {
        dismiss()
    }

    private fun initViews() {
        reportButton.setOnClickListener { presenter.onReportClicked() }
        toolbar.setNavigationOnClickListener { dismiss() }

        recyclerView.configureAsList(adapter)
        // The presenter gets this fragment, and the adapter gets the presenter before any row can
        // bind.
        presenter.setFragment(this)
        adapter.presenter = presenter
    }
}
