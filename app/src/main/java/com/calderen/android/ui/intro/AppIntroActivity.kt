/*
 * Pages through one text slide for each string in slides, followed by the consent slide. The done
 * button closes the activity on any page.
 */
package com.calderen.android.ui.intro

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.calderen.R
import kotlinx.android.synthetic.main.activity_app_intro.*

/**
 * Help: slides on how the app is used, then the consent slide.
 */
class AppIntroActivity : AppCompatActivity() {

    private val slides = listOf(R.string.intro_browse, R.string.intro_download)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_intro)
        // With this behaviour only the page on screen is resumed; the other pages stop at started.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // One page more than the strings, for the consent slide. With two strings the count is
            // 3, and position 2 gives IntroGDPRSlide.
            override fun getCount() = slides.size + 1

            override fun getItem(position: Int): Fragment =
                if (position < slides.size) TextSlide.newInstance(slides[position]) else IntroGDPRSlide()
        }
        doneButton.setOnClickListener { finish() }
    }

    class TextSlide : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(context).apply {
                gravity = Gravity.CENTER
                // The int is a string resource id, read from the arguments so that it survives
                // recreation.
                setText(requireArguments().getInt(ARG_TEXT))
            }

        companion object {
            private const val ARG_TEXT = "ARG_TEXT"

            /**
             * The text goes into arguments rather than a constructor parameter, because the
             * framework recreates fragments through the empty constructor.
             */
            fun newInstance(text: Int) = TextSlide().apply { arguments = Bundle().apply { putInt(ARG_TEXT, text) } }
        }
    }
}
