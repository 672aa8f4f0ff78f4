/*
 * Loads the loader's item list on the IO dispatcher and publishes it through LiveData, so items
 * stays null until the first loadItems call finishes.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.loader.LoaderItemSource
import org.lansaza.lib.loader.data.DataItem

class LoaderListViewModel(application: Application) : AndroidViewModel(application) {

    var items = MutableLiveData<List<DataItem>?>(null)

    fun loadItems() = viewModelScope.launch(Dispatchers.IO) {
        val newItems = LoaderItemSource.getItems(getApplication())
        // Switches to Main because MutableLiveData.value may only be set on the main thread.
        this.launch(Dispatchers.Main) {
            items.value = newItems
        }
    }

}
