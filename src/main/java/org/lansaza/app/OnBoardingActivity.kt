/*
 * Runs the onboarding as a sequence of slides. The view model gets three inputs: the ids already
 * seen, the ids asked for in the intent, and the full slide list. It posts back the list to show,
 * and each new list restarts at position 0. A button click either lets the slide's own action
 * handle it, or records the slide as seen and steps forward; stepping past the end finishes the
 * activity. Seen ids persist in private SharedPreferences, so they count on later runs.
 */
package org.lansaza.app

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import org.lansaza.config.AppConstants.IntentActions.IntentExtras
import org.lansaza.lib.onboarding.data.OnBoardingSlideData
import org.lansaza.lib.onboarding.viewmodel.OnBoardingViewModel
import org.lansaza.lib.onboarding.widget.OnboardingSlideFragment

/**
 * The onboarding (org.lansaza.APP_ONBOARDING): the slides not shown yet, or those that the intent
 * names, one after the other; the last one offers the storage picker. Leaving the last slide
 * ends it.
 */
class OnBoardingActivity : AppCompatActivity() {

    private val viewModel: OnBoardingViewModel by viewModels()
    private lateinit var primaryButton: MaterialButton
    private var slides: List<OnBoardingSlideData> = emptyList()
    /**
     * Index into slides of the slide on screen; any value at or past slides.size means the
     * onboarding is over.
     */
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        primaryButton = MaterialButton(this).also { it.id = R.id.onboarding_button }
        setContentView(LinearLayout(this).also {
            it.orientation = LinearLayout.VERTICAL
            // Zero height with weight 1 makes the slide frame take all the height the button
            // leaves.
            it.addView(FrameLayout(this).also { slide -> slide.id = R.id.onboarding_slide },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            it.addView(primaryButton)
        })
        primaryButton.setOnClickListener {
            val slide = slides[position]
            // a slide's own action may keep it in place
            if (slide.onPrimaryButtonClick?.invoke() != true) {
                // Only a true result keeps the slide; a null action or a false result records the
                // slide and moves on.
                slide.slideId?.let { id -> markSlideDone(id) }
                showNextSlide()
            }
        }
        // Null lists are skipped. Each posted list replaces the current one and restarts at its
        // first slide. LiveData also redelivers its last list to an observer registered again
        // after recreation.
        viewModel.slidesState.observe(this) { list ->
            if (list != null) {
                slides = list
                position = 0
                showSlide()
            }
        }
        // A missing extra becomes an empty array of requested ids.
        viewModel.loadSlides(this, shownSlides(),
            intent.getStringArrayExtra(IntentExtras.onboardingSlidesExtra) ?: emptyArray(), SLIDES)
    }

    /** Records that the slide was seen, so that it isn't shown again. */
    fun markSlideDone(slideId: String) {
        // The + builds a new set instead of changing the one SharedPreferences returned. An id
        // already present leaves the set as it was, and apply() writes in the background.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putStringSet(SHOWN_KEY, shownSlides() + slideId).apply()
    }

    /** Shows the next slide, or ends the onboarding after the last. */
    fun showNextSlide() {
        position++
        showSlide()
    }

    private fun shownSlides(): Set<String> =
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(SHOWN_KEY, null) ?: emptySet()

    private fun showSlide() {
        // Example: with two slides, a click at position 1 makes position 2, getOrNull gives null
        // and the activity finishes.
        val slide = slides.getOrNull(position) ?: return finish()
        // commitNow puts the fragment in place at once, before the button is set up for it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.onboarding_slide, OnboardingSlideFragment.create(
                slide.slideId, slide.fragmentLayoutRes, slide.titleRes, slide.textRes, slide.textString))
            .commitNow()
        // The storage slide hides the button, so the click listener can't move past it; only a
        // call to showNextSlide can.
        primaryButton.visibility = if (slide.primaryButtonVisible) View.VISIBLE else View.GONE
        primaryButton.setText(slide.primaryButtonTextRes)
    }

    companion object {
        private const val PREFS = "onboarding"
        private const val SHOWN_KEY = "shown_slides"

        /**
         * Every slide the activity knows, handed to loadSlides; each slideId is the id stored
         * under SHOWN_KEY once the slide is left.
         */
        private val SLIDES = listOf(
            OnBoardingSlideData(
                slideId = "welcome",
                fragmentLayoutRes = R.layout.k_onboarding_slide_welcome,
                titleRes = R.string.onboarding_welcome_title,
                textRes = R.string.onboarding_welcome_text
            ),
            OnBoardingSlideData(
                slideId = "storage",
                fragmentLayoutRes = R.layout.k_onboarding_slide_storage,
                titleRes = R.string.onboarding_storage_title,
                textRes = R.string.onboarding_storage_text,
                primaryButtonVisible = false
            )
        )
    }
}
