/*
 * Filters a given slide list on a background dispatcher and publishes the kept slides through
 * slidesState, which stays null until the first load completes.
 */
package org.lansaza.lib.onboarding.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.config.DebugFlags
import org.lansaza.lib.onboarding.data.OnBoardingSlideData

class OnBoardingViewModel : ViewModel() {

    val slidesState = MutableLiveData<List<OnBoardingSlideData>?>(null)

    fun loadSlides(
        context: Context,
        shownSlides: Set<String>,
        requestedSlideIds: Array<String>,
        slides: List<OnBoardingSlideData>
    ) = viewModelScope.launch(Dispatchers.Default) {
        // When this debug flag is set, every slide is treated as unshown, so default visibility
        // rules keep it.
        val alwaysIntro = DebugFlags.getInstance(context).isAlwaysIntro
        // Explicitly requested slides are always kept; otherwise each slide decides from its shown state
        val list = slides
            .filter { slide ->
                (requestedSlideIds.isEmpty() &&
                        slide.visible(context, slide.slideId in shownSlides && !alwaysIntro)) ||
                        slide.slideId in requestedSlideIds
            }
        launch(Dispatchers.Main) {
            // Equal lists are not reassigned, so observers get no repeat update; lambda fields
            // compare by identity.
            if (slidesState.value != list) {
                slidesState.value = list
            }
        }
    }

}
