/*
 * Describes one onboarding slide: layout, title, text, app bar, pager dots and primary button
 * settings, plus a rule deciding whether it appears.
 */
package org.lansaza.lib.onboarding.data

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import resources.R

data class OnBoardingSlideData(
    val slideId: String? = null,
    @LayoutRes val fragmentLayoutRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val textRes: Int = 0,
    val textString: String? = null,
    val showAppBar: Boolean = true,
    val showPagerDots: Boolean = true,
    val primaryButtonVisible: Boolean = true,
    @StringRes val primaryButtonTextRes: Int = R.string.support_onboarding_next,
    val visible: (context: Context, shown: Boolean) -> Boolean = { _, shown -> !shown },
    val onPrimaryButtonClick: (() -> Boolean)? = null
)
