/*
 * Builds a FontPickerViewModel for a ViewModelProvider, passing in the application, font filter
 * provider and space id it was given.
 */
package org.lansaza.lib.fontpicker.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lansaza.config.SpaceId
import org.lansaza.lib.fontpicker.data.FontFilterProvider

class FontPickerViewModelFactory(
    private val application: Application,
    private val fontPickerData: FontFilterProvider,
    private val spaceId: SpaceId,
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The cast is unchecked because create builds a FontPickerViewModel from the stored values
     * whatever modelClass is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FontPickerViewModel(
            application,
            fontPickerData,
            spaceId,
        ) as T
    }
}
