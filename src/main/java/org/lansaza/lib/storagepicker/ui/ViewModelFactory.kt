/*
 * Builds a StoragePickerViewModel around the given Application and returns it for any requested
 * class.
 */
package org.lansaza.lib.storagepicker.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactory(private val app: Application) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return StoragePickerViewModel(app) as T
    }
}
