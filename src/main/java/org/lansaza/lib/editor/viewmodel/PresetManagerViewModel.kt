/*
 * Turns UI calls into preset requests queued on the application-wide PresetManager, and passes the
 * manager's state back to the UI. Each request is queued from a coroutine in viewModelScope, so a
 * launch that has not yet run is cancelled when the ViewModel is cleared. presetState mirrors the
 * manager's state flow. flags is separate UI-side state that starts at NONE, and updateFlags only
 * queues a request without writing to it.
 */
package org.lansaza.lib.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.presetmanager.LoadPresetRequest
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.PresetState
import org.lansaza.lib.presetmanager.SavePresetRequest
import org.lansaza.lib.presetmanager.SaveRestorePointRequest
import org.lansaza.lib.presetmanager.UpdateFlagsRequest

class PresetManagerViewModel(application: Application) : AndroidViewModel(application) {
    private val presetManager: PresetManager = PresetManager.get(application)
    /**
     * asLiveData collects the flow only while presetState has active observers.
     */
    val presetState: LiveData<PresetState> = presetManager.state.asLiveData()
    val flags: MutableLiveData<UpdateFlags> = MutableLiveData(UpdateFlags.NONE)

    /**
     * archive defaults to null and is passed on unchanged in the LoadPresetRequest.
     */
    fun load(
        archive: String? = null,
        spaceId: OnScreenSpaceId
    ): Job = viewModelScope.launch {
        presetManager.queueRequest(LoadPresetRequest(spaceId, archive))
    }

    /**
     * The returned Job completes once queueRequest returns, so a caller can join it before
     * depending on the request being queued.
     */
    fun savePreset(spaceId: OnScreenSpaceId): Job {
        return viewModelScope.launch {
            presetManager.queueRequest(SavePresetRequest(spaceId, true))
        }
    }

    fun savePresetRestorePoint(spaceId: OnScreenSpaceId): Job {
        return viewModelScope.launch {
            presetManager.queueRequest(SaveRestorePointRequest(spaceId, true))
        }
    }

    fun updateFlags(flags: UpdateFlags): Job {
        return viewModelScope.launch {
            presetManager.queueRequest(UpdateFlagsRequest(flags))
        }
    }
}
