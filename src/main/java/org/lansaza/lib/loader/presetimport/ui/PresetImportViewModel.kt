/*
 * Stages a user-picked preset archive in the app cache, scans its zip entries for a config JSON
 * and a portrait thumbnail, and copies the staged file into the variant's folder under the
 * device's document folder. loadPreset does the staging and scanning on the IO dispatcher, and
 * each entry it finds goes through updatePreset into the one MutableStateFlow that the UI reads as
 * state. importPreset calls toFile on its URI, so it needs a file-scheme URI such as the one
 * loadPreset builds for the staged copy. It may first ask for overwrite confirmation, then writes
 * the copy, deletes the staged file and reports the outcome through events. Results reach events
 * either by postValue from IO or through publishEvent on the main thread.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.app.Application
import android.net.Uri
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.core.net.toFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugConfig
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.safeFileName
import org.lansaza.lib.extensions.getFileName
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.evictFromCache
import org.lansaza.lib.extensions.openOutputStream3
import org.lansaza.lib.extensions.forEachEntry

/**
 * ViewModel for importing presets.
 *
 * Preset thumbnails are exposed as Compose [androidx.compose.ui.graphics.painter.Painter]
 * instances.
 */
@HiltViewModel
class PresetImportViewModel @Inject constructor(
    application: Application,
    billingConfig: DebugConfig,
    private val deviceConfig: AppSettings
) : AndroidViewModel(application) {
    /**
     * The license flag is fixed here from billingConfig, and every later update in this class
     * changes only status.
     */
    private val mutableState = MutableStateFlow(
        PresetImportUiState(
            isLicenseVerEnabled = billingConfig.isLicenseCheckEnabled
        )
    )

    val state: StateFlow<PresetImportUiState> = mutableState.asStateFlow()

    /**
     * Results of loading and importing (success, failure, overwrite request).
     * Posted via [MutableLiveData.postValue] from [Dispatchers.IO] or set on the main thread.
     */
    val events = MutableLiveData<PresetOverwriteResult?>(null)

    /** Reads the leading `preset_info` object of a preset config JSON. */
    private fun readPresetInfo(inputStream: InputStream): PresetInfo {
        // The first key of the top-level object must be preset_info, or an IOException is thrown,
        // which loadPreset's catch turns into a Failed event. Gson then reads only that value and
        // leaves the rest of the JSON unread.
        val reader = JsonReader(BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        reader.beginObject()
        if (reader.nextName() != "preset_info") {
            throw IOException("Invalid preset")
        }
        return gson.fromJson(reader, PresetInfo::class.java)
    }

    private val gson: Gson by lazy { GsonBuilder().create() }

    private fun updatePreset(
        uri: Uri,
        presetInfo: PresetInfo?,
        thumb: android.graphics.Bitmap?
    ) {
        // The painter is built outside the update lambda because MutableStateFlow.update may run
        // the lambda more than once under contention.
        val thumbPainter = thumb?.asImageBitmap()?.let { BitmapPainter(it) }
        mutableState.update { state ->
            val current = state.status
            // Merging lets the config entry and the thumbnail entry, found separately in the zip,
            // build up one status. A null argument keeps the existing field, and uri and variant
            // stay as first set. For example, the config entry gives Ready(info, null), then the
            // thumbnail entry gives Ready(info, painter).
            val next = if (current is PresetImportStatus.Ready) {
                current.copy(
                    presetInfo = presetInfo ?: current.presetInfo,
                    thumbnail = thumbPainter ?: current.thumbnail
                )
            } else {
                PresetImportStatus.Ready(
                    uri = uri,
                    variant = PresetVariant.fromFileNameOrDefault(uri.lastPathSegment),
                    presetInfo = presetInfo,
                    thumbnail = thumbPainter
                )
            }
            state.copy(status = next)
        }
    }

    /**
     * Imports [uri] into [fileName] under [presetVariant]. When `overwrite` is false and the file
     * already exists, this publishes [PresetOverwriteResult.RequestOverwrite] instead of writing.
     */
    fun importPreset(
        uri: Uri,
        fileName: String,
        presetVariant: PresetVariant,
        overwrite: Boolean = false
    ) = viewModelScope.launch(Dispatchers.IO) {
        // With no document folder nothing is written, and Idle is posted.
        val sdcard = deviceConfig.getDocumentFolder() ?: run {
            events.postValue(PresetOverwriteResult.Idle)
            return@launch
        }
        val outFolder = sdcard.findOrCreateChild(presetVariant.folderName)
        outFolder?.evictFromCache()
        // An existing file with overwrite false posts RequestOverwrite with the same arguments so
        // the caller can retry with overwrite true. With overwrite true the existing file becomes
        // the target. A missing file is created with a generic MIME type. A null outFolder leaves
        // outFile null, which is reported as Failed below.
        val outFile = outFolder?.findFile(fileName)?.apply {
            if (!overwrite) {
                events.postValue(PresetOverwriteResult.RequestOverwrite(uri, fileName, presetVariant))
                return@launch
            }
        } ?: outFolder?.createFile("application/octet-stream", fileName).also {
            val msg = "Created file $fileName: ${it?.uri}"
            AppLog.info(logTag(), msg)
        }
        val msg = "Import $uri [$fileName] => ${outFile?.uri}"
        AppLog.info(logTag(), msg)
        if (outFile == null) {
            events.postValue(PresetOverwriteResult.Failed(IOException("Error creating file")))
            return@launch
        }
        // Status returns to Idle before copying, whatever the copy's outcome.
        mutableState.update { it.copy(status = PresetImportStatus.Idle) }
        val ctx = getApplication<Application>()
        val inPath = uri.toFile()
        try {
            java.io.FileInputStream(inPath).use { ins ->
                outFile.openOutputStream3(ctx)?.use { outs ->
                    ins.copyTo(outs)
                }
            }
            val presetUri = Uri.Builder()
                .scheme("kfile")
                .authority("org.lansaza.sdcard")
                .appendPath(presetVariant.folderName)
                .appendPath(fileName)
                .build()
            events.postValue(PresetOverwriteResult.Success(presetUri))
        } catch (e: Exception) {
            AppLog.errorWithCause(logTag(), "Error importing preset", e)
            events.postValue(PresetOverwriteResult.Failed(e))
        } finally {
            // The staged cache copy is deleted after both success and failure.
            inPath.delete()
        }
    }

    /**
     * Copies the preset at [uri] to the cache and reads its info and thumbnail.
     */
    fun loadPreset(uri: Uri? = null) = viewModelScope.launch(Dispatchers.IO) {
        val msg = "Loading preset $uri"
        AppLog.info(logTag(), msg)
        val app = getApplication<Application>()
        /**
         * Stages the picked URI to the cache, then walks the zip looking for the variant's
         * config entry and the portrait preview thumbnail; both are forwarded to [updatePreset].
         */
        fun importWallpaper(uri: Uri?) {
            // Throwing here sends a missing URI down the same catch path as other load errors.
            if (uri == null) throw IOException("This preset is not valid")
            val variant = PresetVariant.fromFileNameOrDefault(uri.lastPathSegment)
            // The variant's extension is stripped and the name made safe. If any step yields null,
            // the name falls back to "preset".
            val filename = uri.lastPathSegment?.getFileName()?.removeSuffix(".${variant.fileExtension}")?.safeFileName() ?: "preset"
            // Copies are staged under externalCacheDir/import, which is created if it does not
            // exist.
            val dest = java.io.File(app.externalCacheDir, "import").apply { mkdirs() }
            val outFile = java.io.File(dest, "$filename.${variant.fileExtension}")
            app.contentResolver.openInputStream(uri)?.use { ins ->
                java.io.FileOutputStream(outFile).use { outs ->
                    ins.copyTo(outs)
                }
            }
            val presetUri = Uri.fromFile(outFile)
            val now = "Scanning preset $presetUri"
            AppLog.info(logTag(), now)
            // Every entry is visited, and names from both variants are matched whatever variant
            // the URI suggests, so each matching entry triggers its own updatePreset call.
            java.util.zip.ZipInputStream(java.io.FileInputStream(outFile)).use { zis ->
                zis.forEachEntry { entry, ins ->
                    when (entry.name) {
                        PresetVariant.wallpaperVariant.configJsonFileName,
                        PresetVariant.komponentVariant.configJsonFileName -> {
                            updatePreset(presetUri, readPresetInfo(ins), null)
                        }
                        PresetVariant.wallpaperVariant.configThumbPortraitFileName,
                        PresetVariant.komponentVariant.configThumbPortraitFileName -> {
                            // decodeStream gives null for undecodable data, and updatePreset then
                            // keeps any earlier thumbnail.
                            val thumb = android.graphics.BitmapFactory.decodeStream(ins)
                            updatePreset(presetUri, null, thumb)
                        }
                    }
                }
            }
        }
        // Any exception from staging, reading or parsing is logged and published as Failed on the
        // main thread.
        try {
            importWallpaper(uri)
        } catch (e: Exception) {
            AppLog.errorWithCause(logTag(), "Error loading preset", e)
            publishEvent(PresetOverwriteResult.Failed(e))
        }
    }

    /**
     * Setting value directly must happen on the main thread, which this launch guarantees. The IO
     * paths above use postValue instead.
     */
    private fun publishEvent(result: PresetOverwriteResult): Job = viewModelScope.launch(Dispatchers.Main) {
        events.value = result
    }
}
