/*
 * Holds the state for a screen that exports a layer module either as a PNG to share or as a preset
 * file in the user's document folder. Every screen value lives in one immutable
 * PresetExportUIState held in a MutableStateFlow; each setter replaces it through update and copy,
 * and the UI reads uiState. One-shot results such as the share intent or completion go out through
 * exportEvents, while dialogs and error messages are state fields. setModule must run before
 * either export, or the export reports an error instead.
 */
package org.lansaza.lib.editor.presetexport.ui

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import errors.ErrorHandler
import errors.ErrorMessage
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.api.preset.PresetInfo
import org.lansaza.billing.LicenseState
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugConfig
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.auth.AuthUser
import org.lansaza.lib.AppLog
import org.lansaza.lib.editor.preview.widget.PresetPreviewState
import org.lansaza.lib.editor.PresetEditorSettings
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.findOrCreateFile
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.openInputStream3
import org.lansaza.lib.extensions.openOutputStream3
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.PresetExporter

@HiltViewModel
class PresetExportViewModel @Inject constructor(
    application: Application,
    private val settings: PresetEditorSettings,
    private val deviceConfig: AppSettings,
    billingConfig: DebugConfig,
) : AndroidViewModel(application), ErrorHandler {

    /**
     * isPro starts from billingConfig.isLicenseCheckEnabled, and after that only onPurchaseSuccess
     * changes it.
     */
    private val mutableState = MutableStateFlow(
        PresetExportUIState(isPro = billingConfig.isLicenseCheckEnabled)
    )
    val uiState: StateFlow<PresetExportUIState> = mutableState.asStateFlow()

    /**
     * Starts at Processing; exports post to it with postValue because they run on
     * Dispatchers.Default, not the main thread.
     */
    val exportEvents = MutableLiveData<ExportEvent>(ExportEvent.Processing)

    init {
        viewModelScope.launch(Dispatchers.Default) {
            // Collects for the life of viewModelScope, so each settings emission overwrites
            // exportMode, including a value set earlier through setExportMode.
            settings.settingsFlow().collect { value ->
                mutableState.update {
                    it.copy(
                        exportMode = value.exportMode?.let { mode ->
                            try {
                                // valueOf throws IllegalArgumentException for a stored name that
                                // matches no constant, so an unknown name falls back to PRESET, as
                                // a null one does.
                                ExportMode.valueOf(mode)
                            } catch (ex: IllegalArgumentException) {
                                ExportMode.PRESET
                            }
                        } ?: ExportMode.PRESET
                    )
                }
            }
        }
    }

    fun setAvailable(available: Boolean) {
        mutableState.update { state ->
            state.copy(readOnlyAvailable = available)
        }
    }

    /**
     * Renders the module at imageWidth by imageHeight, writes it as a PNG into the cache
     * directory, wraps it in a content URI and posts a share intent; the returned Job lets the
     * caller track the work.
     */
    fun exportImage() = viewModelScope.launch(Dispatchers.Default) {
        val context = getApplication<Application>()
        mutableState.update { it.copy(shownDialog = PresetExportState.Idle) }
        // Reads one snapshot of the state; changes made while the export runs are not seen.
        mutableState.value.let { v: PresetExportUIState ->
            val module = v.exportedModule
            if (!v.hasValidFileName() || module == null) {
                showError(Error("Can't export preset, info is not valid"))
                return@launch
            }
            try {
                val bitmap = module.createBitmap(v.imageWidth.toFloat(), v.imageHeight.toFloat())

                // FileOutputStream truncates, so exporting again under the same fileName replaces
                // the earlier cache image.
                val file = File(context.cacheDir, "${v.fileName}.png")
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }

                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths; the catch below turns that into an error message.
                val fileUri = FileProvider.getUriForFile(context, BuildEnv.getFileProviderAuthority(context), file)
                val intent = Intent(Intent.ACTION_SEND).apply {
                    setDataAndType(fileUri, "image/*")
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                }
                exportEvents.postValue(ExportEvent.ReadyToShare(intent))
            } catch (e: Exception) {
                showError(Error("Error while creating image", e))
                return@launch
            }
        }
    }

    /**
     * Closes any dialog and appends a message; messages build up until dismissError removes them
     * by id.
     */
    fun showError(error: Throwable) {
        mutableState.update {
            it.copy(
                shownDialog = null,
                errorMessages = it.errorMessages + ErrorMessage(message = error.localizedMessage)
            )
        }
    }

    /**
     * Only swaps in the current time as timeStamp; does nothing while previewState is null.
     */
    fun refreshPreviewTimestamp() {
        mutableState.update {
            it.copy(
                previewState = it.previewState?.copy(timeStamp = System.currentTimeMillis())
            )
        }
    }

    /**
     * Removes every message with this id, so duplicates go together.
     */
    override fun dismissError(errorId: Long) {
        mutableState.update {
            it.copy(errorMessages = it.errorMessages.filterNot { m ->
                m.id ==errorId
            })
        }
    }

    /**
     * overwrite null means use the stored preference; remember stores an explicit overwrite choice
     * only after a successful export.
     */
    fun exportPreset(
        overwrite: Boolean? = null,
        remember: Boolean = false,
    ) = viewModelScope.launch(Dispatchers.Default) {
        // With no document folder it posts Completed and returns before the export mode is saved.
        if (deviceConfig.getDocumentFolder() == null) {
            exportEvents.postValue(ExportEvent.Completed)
            return@launch
        }
        // The mode is saved before validation, so it is stored even if the export then fails.
        settings.setExportMode(ExportMode.PRESET.toString())
        mutableState.value.let { v ->
            val shouldOverwrite = overwrite ?: settings.getOverwriteFiles()
            val destFolder = deviceConfig.getDocumentFolder()?.findOrCreateChild(v.presetVariant.folderName)

            val oldFile = destFolder?.findFile(v.fileName)

            // An existing file with no decision opens the PresetAlreadyExists dialog and stops; a
            // later call with an explicit overwrite value gets past this check.
            if (oldFile?.exists() == true && shouldOverwrite == null) {
                mutableState.update {
                    it.copy(
                        shownDialog = PresetExportState.PresetAlreadyExists(
                            oldFile.name,
                            ExportMode.PRESET
                        )
                    )
                }
                return@launch
            }

            val module = v.exportedModule

            if (!v.hasValidFileName() || module == null) {
                showError(Error("Can't export preset, info is not valid"))
                return@launch
            }
            // readOnly controls compression; title, description, name and author are copied from
            // presetInfo.
            val exporter = PresetExporter.Builder(module)
                .setCompressed(v.readOnly)
                .setTitle(v.presetInfo.title)
                .setDescription(v.presetInfo.description)
                .setName(v.presetInfo.name)
                .setAuthor(v.presetInfo.author)
                .build()

            // Idle is shown while the export runs and is cleared at the end, or by showError on
            // failure.
            mutableState.update { it.copy(shownDialog = PresetExportState.Idle) }

            try {
            exporter.createThumbnails()
            // The export is written to fileName plus ".tmp" first, so the existing file stays
            // untouched until the new content is complete.
            val newFile = destFolder?.findOrCreateFile(
                "application/octet-stream",
                v.fileName + ".tmp"
            )
            if (newFile != null) {
                val fileStream = newFile.openOutputStream3(getApplication<Application>())
                exporter.export(BufferedOutputStream(fileStream))
                // Cases: old file exists and overwrite is false, rename the temp file to fileName;
                // overwrite true, delete the old file and rename; deletion fails, copy the temp
                // content into the old file and delete the temp; old file null, rename.
                if (oldFile?.exists() == true && shouldOverwrite != true) {
                    newFile.renameTo(v.fileName)
                } else if (oldFile != null && !oldFile.delete()) {
                    // The old file could not be removed, so copy the new content over it
                    AppLog.warn(logTag, "Failed to delete old file, trying to rewrite")
                    // If either stream is null nothing is copied, yet the temp file is still
                    // deleted below.
                    oldFile.openOutputStream3(getApplication<Application>())?.use { stream ->
                        newFile.openInputStream3(getApplication<Application>())?.use {
                            it.copyTo(stream)
                            AppLog.info(logTag, "Rewrote old file")
                        }
                    }
                    newFile.delete()
                } else {
                    newFile.renameTo(v.fileName)
                }
            }
            } catch (e: Exception) {
                showError(Error("Error while exporting preset", e))
                return@launch
            }
            // The choice is stored only when the caller passed it explicitly and asked for it to
            // be kept.
            if (remember && overwrite != null) {
                settings.setOverwriteFiles(overwrite)
            }
            mutableState.update { it.copy(shownDialog = null) }
            exportEvents.postValue(ExportEvent.Initial)
        }
    }

    /**
     * Returns true only if it closed an open dialog, so the caller can tell whether the action was
     * used up here.
     */
    fun consumePendingDialog(): Boolean {
        if (mutableState.value.shownDialog != null) {
            mutableState.update { it.copy(shownDialog = null) }
            return true
        }
        return false
    }

    /** A purchase made on this screen: once licensed, the PRO warning goes away. */
    fun onPurchaseSuccess(state: LicenseState) {
        // The OR keeps isPro true once it is set; a license can only turn it on.
        mutableState.update { it.copy(isPro = it.isPro || state.isLicensed()) }
    }

    fun setDialog(dialog: PresetExportState?) {
        mutableState.update { it.copy(shownDialog = dialog) }
    }

    /**
     * Rebuilds the preview with the current root view and zoom so its size follows the new mode,
     * since preview dimensions apply only in IMAGE mode.
     */
    fun setExportMode(exportMode: ExportMode) {
        mutableState.update { it.copy(exportMode = exportMode) }
        updatePreviewWidget(
            rootView = mutableState.value.previewState?.rootView,
            zoomedViewId = mutableState.value.previewState?.zoomedViewId
        )
    }

    fun setModule(module: LayerModule) {
        mutableState.update { it.copy(exportedModule = module) }
    }

    /**
     * Example with aspectRatio 2.0: toggling lockRatio with width 800 sets height 400; while
     * locked, changing width to 1000 gives height 500, and changing height to 300 gives width 600.
     * toInt truncates fractions.
     */
    fun setImageOptions(imageOptions: ImageOptions) {
        mutableState.update { state ->
            val oldOptions = state.imageOptions
            val fixedOptions = if (oldOptions.lockRatio != imageOptions.lockRatio) {
                // A lockRatio change in either direction recomputes height from width, even when
                // unlocking.
                imageOptions.copy(height = (imageOptions.width / state.aspectRatio).toInt())
            } else if (imageOptions.lockRatio && (imageOptions.width != oldOptions.width || imageOptions.height != oldOptions.height)) {
                if (imageOptions.width != oldOptions.width) {
                    imageOptions.copy(height = (imageOptions.width / state.aspectRatio).toInt())
                } else {
                    imageOptions.copy(width = (imageOptions.height * state.aspectRatio).toInt())
                }
            } else {
                imageOptions
            }
            state.copy(
                previewState = state.previewState?.copy(
                    previewWidth = fixedOptions.width,
                    previewHeight = fixedOptions.height
                ),
                imageOptions = fixedOptions
            )
        }
    }

    /**
     * A signed-in user fills author and email; a null user keeps the current info but still clears
     * loggedInUser.
     */
    fun setUser(user: AuthUser?, @DrawableRes iconRes: Int) {
        mutableState.update { state ->
            val preset = user?.let {
                PresetInfo.Builder(state.presetInfo)
                    .setAuthor(it.displayName)
                    .setEmail(it.email)
                    .build()
            } ?: state.presetInfo
            state.copy(
                presetInfo = preset,
                loggedInUser = user,
                loginIconRes = iconRes
            )
        }
    }

    fun setPresetInfo(presetInfo: PresetInfo) {
        mutableState.update { it.copy(presetInfo = presetInfo) }
    }

    fun setPresetVariant(presetVariant: PresetVariant) {
        mutableState.update { it.copy(presetVariant = presetVariant) }
    }

    /**
     * Replaces the whole previewState, so an earlier timeStamp is lost; a rootView that is not a
     * ViewGroup becomes null, and the background is always transparent.
     */
    fun updatePreviewWidget(
        rootView: View? = null,
        zoomedViewId: Int? = null,
    ) = mutableState.update { state ->
        state.copy(
            previewState = PresetPreviewState(
                rootView = rootView as? ViewGroup,
                zoomedViewId = zoomedViewId,
                previewWidth = if (state.exportMode == ExportMode.IMAGE) state.imageWidth else null,
                previewHeight = if (state.exportMode == ExportMode.IMAGE) state.imageHeight else null,
                backgroundPainterFactory = { _ ->
                    ColorPainter(Color.Transparent)
                }
            )
        )
    }

    /**
     * Turning read-only on with a signed-in user writes the user's name and email into presetInfo;
     * turning it off leaves them there.
     */
    fun setReadOnly(readOnly: Boolean) {
        mutableState.update { state ->
            val user = state.loggedInUser
            val presetInfo = if (readOnly && user != null) {
                PresetInfo.Builder(
                    state.presetInfo
                )
                    .setAuthor(user.displayName)
                    .setEmail(user.email)
                    .build()
            } else {
                state.presetInfo
            }
            state.copy(
                presetInfo = presetInfo,
                readOnly = readOnly,
            )
        }
    }
}
