package com.calderen.android.views

import android.content.Context
import android.util.AttributeSet

/**
 * A ViewAnimator that is told which child to show by the child's id.
 */
class ViewAnimator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.ViewAnimator(context, attrs) {

    fun setDisplayedChildId(id: Int) {
        displayedChild = indexOfChild(findViewById(id))
    }
}
