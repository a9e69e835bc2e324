/*
 * Loads items on the io scheduler and hands them to the adapter on the main thread. This happens
 * when the view is created and each time the fragment is unhidden. Subscriptions are held until
 * the view is destroyed.
 */
package com.calderen.android.ui.ext

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calderen.R
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_list.*
import timber.log.Timber

/**
 * A screen that lists what loadItems finds, loaded again each time it is shown.
 */
abstract class ListFragment<T> : Fragment() {

    abstract val adapter: ListAdapter<T>

    /**
     * First called from onViewCreated, so subclasses can rely on fields they inject in onAttach.
     */
    abstract fun loadItems(): Maybe<List<T>>

    /**
     * Cleared rather than disposed in onDestroyView, so the same container still accepts
     * subscriptions when the view is created again.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.configureAsList(adapter)
        load()
    }

    /**
     * Fires only for show and hide transactions, such as those in MainActivity. A hidden fragment
     * keeps its view, so onViewCreated does not run again, and this is what refreshes the list.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) load()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * A Maybe that completes empty leaves the current items unchanged. Errors are only logged.
     */
    private fun load() {
        disposables.add(loadItems()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.items = it }, { Timber.e(it) }))
    }
}
