/*
 * Scans preset sources off the main thread and exposes the list through spaces, which stays null
 * until the first rescan finishes.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.loader.PresetSources
import org.lansaza.lib.loader.data.ListItem

class LoaderSpacesViewModel(application: Application) : AndroidViewModel(application) {
    var spaces = MutableLiveData<List<ListItem>?>(null)

    fun rescan() = viewModelScope.launch(Dispatchers.IO) {
        val result = PresetSources.scan(getApplication<Application>())
        // LiveData.setValue must run on the main thread, so a child coroutine hands the result
        // back there.
        launch(Dispatchers.Main) { spaces.value = result }
    }
}
