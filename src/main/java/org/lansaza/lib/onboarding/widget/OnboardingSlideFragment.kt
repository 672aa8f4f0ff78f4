/*
 * Shows one onboarding slide by inflating a fixed wrapper layout and, when the arguments built by
 * create name one, a slide layout with an optional title and body text. Buttons are wired only
 * when the chosen slide layout contains their ids, so one class serves slides with different
 * controls. Skip-style buttons record the slide id with the hosting OnBoardingActivity and then
 * ask it for the next slide. Other buttons open app settings, an external page or a picker
 * activity, or close the host.
 */
package org.lansaza.lib.onboarding.widget

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import onboardingres.R
import org.lansaza.app.OnBoardingActivity
import org.lansaza.lib.extensions.openAppSettings
import org.lansaza.lib.extensions.openUri
import org.lansaza.lib.extensions.startActivityWithAction

class OnboardingSlideFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.k_onboarding_slide, container, false)
        // getInt yields 0 for a missing key, and 0 counts as no slide layout, so only the empty
        // wrapper is returned.
        val slideLayoutRes = arguments?.getInt(ARG_LAYOUT_RES)?.takeIf { it != 0 }
        if (slideLayoutRes != null) {
            // With attachToRoot true, inflate returns the wrapper itself, so slideView is the
            // wrapper and the lookups below search the whole tree; the cast needs the wrapper root
            // to be a ViewGroup.
            val slideView = inflater.inflate(slideLayoutRes, rootView as ViewGroup, true) as ViewGroup
            arguments?.getInt(ARG_TITLE_RES)?.takeIf { it != 0 }
                ?.let { slideView.findViewById<AppCompatTextView>(R.id.slide_title)?.setText(it) }
            // A raw string wins and is parsed as HTML; the string resource is used only when no
            // raw string was given, and with neither the layout keeps its own text.
            val text = arguments?.getString(ARG_TEXT_STRING)
                ?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT) }
                ?: arguments?.getInt(ARG_TEXT_RES)?.takeIf { it != 0 }?.let { context?.getString(it) }
            if (text != null) {
                slideView.findViewById<AppCompatTextView>(R.id.slide_text)?.text = text
            }

            // Each lookup is null-safe, so a listener is set only when the slide layout has that
            // id and missing buttons are skipped silently.
            slideView.findViewById<View>(R.id.support_reddit)?.setOnClickListener { onRedditClick(it) }
            slideView.findViewById<View>(R.id.support_kb)?.setOnClickListener { onKbSupportClick(it) }
            slideView.findViewById<MaterialButton>(R.id.storage_pick_later)?.setOnClickListener { onPickLaterClick(it) }
            slideView.findViewById<MaterialButton>(R.id.storage_pick_button)?.setOnClickListener { onStoragePickerClick(it) }
            slideView.findViewById<MaterialButton>(R.id.battery_optimization_skip)?.setOnClickListener { onBatterySkipClick(it) }
            slideView.findViewById<MaterialButton>(R.id.battery_optimization_open_settings)?.setOnClickListener {
                onBatteryOpenSettingsClick(it)
            }
            slideView.findViewById<View>(R.id.support_finish)?.setOnClickListener { onFinishClick(it) }
        }
        return rootView
    }

    private fun resolveOnboardingActivity(): OnBoardingActivity? {
        return activity as? OnBoardingActivity
    }

    /**
     * Slides created with a null id are never reported as done.
     */
    private fun notifySlideId() {
        val slideId = arguments?.getString(ARG_ID) ?: return
        resolveOnboardingActivity()?.markSlideDone(slideId)
    }

    private fun openStoragePicker() {
        // Starts the picker by action string and asks it to skip its intro; this neither marks the
        // slide done nor advances.
        activity?.startActivityWithAction("org.lansaza.DIALOG_STORAGE_PICKER") {
            it.putExtra("org.lansaza.extra.STORAGE_PICKER_SKIP_INTRO", true)
        }
    }

    private fun onStoragePickerClick(view: View) {
        openStoragePicker()
    }

    private fun onPickLaterClick(view: View) {
        // Records the slide before advancing, in the same order as the battery skip button.
        notifySlideId()
        resolveOnboardingActivity()?.showNextSlide()
    }

    private fun onBatterySkipClick(view: View) {
        notifySlideId()
        resolveOnboardingActivity()?.showNextSlide()
    }

    private fun onBatteryOpenSettingsClick(view: View) {
        context?.openAppSettings()
    }

    /**
     * Closes the host only when the context is an Activity; otherwise the click does nothing.
     */
    private fun onFinishClick(view: View) {
        (context as? Activity)?.finish()
    }

    private fun onRedditClick(view: View) {
        context?.openUri("https://reddit.com/r/example_app")
    }

    private fun onKbSupportClick(view: View) {
        context?.openUri("https://help.example")
    }

    companion object {
        private const val ARG_ID: String = "id"
        private const val ARG_LAYOUT_RES: String = "layout_res"
        private const val ARG_TITLE_RES: String = "title_res"
        private const val ARG_TEXT_RES: String = "text_res"
        private const val ARG_TEXT_STRING: String = "text_string"

        /**
         * Every parameter goes into the arguments bundle, which the framework restores when the
         * fragment is recreated, so onCreateView reads from it rather than from fields. Pass 0 for
         * any resource to leave that part out.
         */
        @JvmStatic
        fun create(
            id: String?,
            @LayoutRes layoutRes: Int,
            @StringRes titleRes: Int,
            @StringRes textRes: Int,
            textString: String?
        ): OnboardingSlideFragment {
            val fragment = OnboardingSlideFragment()
            val bundle = Bundle()
            bundle.putString(ARG_ID, id)
            bundle.putInt(ARG_LAYOUT_RES, layoutRes)
            bundle.putInt(ARG_TITLE_RES, titleRes)
            bundle.putInt(ARG_TEXT_RES, textRes)
            bundle.putString(ARG_TEXT_STRING, textString)
            fragment.arguments = bundle
            return fragment
        }
    }
}
