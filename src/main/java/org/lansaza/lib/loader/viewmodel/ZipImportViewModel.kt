/*
 * Imports a preset zip chosen by the user into the app's document folder and publishes the outcome
 * through LiveData. importPresetZip runs importZip on the IO dispatcher, then posts the returned
 * IOTaskResult on the main thread. importZip checks the file name, reads the preset info from the
 * archive, and then copies the untouched zip bytes into a file in the variant's folder. Each
 * IOException becomes an IOTaskResult that carries the exception rather than being thrown.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.findOrCreateFile
import org.lansaza.lib.extensions.findZipEntryFile
import org.lansaza.lib.extensions.getDisplayName
import org.lansaza.lib.extensions.openOutputStream3
import java.io.IOException
import java.util.zip.ZipInputStream

class ZipImportViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds null until the first import finishes, and each later import replaces the value.
     */
    var result: MutableLiveData<IOTaskResult> = MutableLiveData<IOTaskResult>(null)

    fun importPresetZip(
        presetVariant: PresetVariant,
        uri: Uri
    ) = viewModelScope.launch(Dispatchers.IO) {
        val context = getApplication<Application>()
        val taskResult = importZip(presetVariant, uri, context)
        // LiveData.value may only be set on the main thread, so the result is handed over in a
        // child coroutine on Dispatchers.Main.
        this.launch(Dispatchers.Main) {
            result.value = taskResult
        }
    }

    private fun importZip(
        presetVariant: PresetVariant,
        sourceUri: Uri,
        context: Context
    ): IOTaskResult {
        val contentResolver = context.contentResolver
        val fileName = sourceUri.getDisplayName(context)
        try {
            // The extension (before any .zip suffix) is checked before the zip is opened, so a
            // misnamed file fails without being read.
            if (!fileName.removeSuffix(".zip").endsWith(presetVariant.fileExtension, ignoreCase = true)) {
                throw IOException("Invalid file name $fileName, must be ${presetVariant.fileExtension}")
            }

            // Check that the zip contains the preset config entries
            ZipInputStream(contentResolver.openInputStream(sourceUri)).use { inputStream ->
                findZipEntryFile(
                    inputStream,
                    PresetVariant.wallpaperVariant.configJsonFileName,
                    PresetVariant.komponentVariant.configJsonFileName,
                )
                // Check if we can actually read the pack info
                PresetInfo.Builder(inputStream).build()
            }

            // Remove .zip suffix
            val destFilename = fileName.removeSuffix(".zip")

            // The same message is used for all three write failures below: no folder, no file, or
            // no stream.
            val totalErrorMessage = "Unable to write target file $destFilename"
            // Try to create the local file
            val sdcardFolder = AppSettings.getInstance(context).getDocumentFolder(presetVariant.folderName)
                ?: throw IOException(totalErrorMessage)

            val targetFile = sdcardFolder.findOrCreateFile("application/octet-stream", destFilename)
                ?: throw IOException(totalErrorMessage)

            // The whole source zip is copied as is, not extracted. If either stream is null, the
            // chain yields null and the elvis throws.
            targetFile.openOutputStream3(context)?.use { outputStream ->
                contentResolver.openInputStream(sourceUri)?.use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: throw IOException(totalErrorMessage)

            // A name such as theme.ext.zip is stored as theme.ext, and the result message is
            // theme.
            return IOTaskResult(destFilename.substringBeforeLast('.'))
        } catch (e: IOException) {
            // Only IOException is turned into a result. Any other exception leaves the coroutine
            // uncaught.
            return IOTaskResult(exception = e)
        }
    }

    /**
     * importZip always sets exactly one of the two fields.
     */
    data class IOTaskResult(
        val message: String? = null,
        val exception: Exception? = null
    )
}
