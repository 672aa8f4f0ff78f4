/*
 * Checks that a picked document tree can be written to, and moves the app's data folder into it.
 * checkWritable takes a persistable grant, then writes and deletes a probe file, and posts the
 * outcome to result. migrateStorage first settles the target folder. If no Kustom subfolder was
 * chosen, it may ask the UI through showFolderDialog and stop. Otherwise it copies the old
 * contents while reporting progress in uiState, writes a migration marker, creates the standard
 * subfolders and posts destinationUri. Failures end up in uiState.errorMessages, and all work runs
 * on Dispatchers.IO inside viewModelScope.
 */
package org.lansaza.lib.storagepicker.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.copyDocument
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.findOrCreateFile
import org.lansaza.lib.extensions.openOutputStream
import org.lansaza.lib.extensions.scopeTag
import org.lansaza.lib.extensions.walkDescendants

internal class StoragePickerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written from IO coroutines through update, so each change is applied to the latest state
     * rather than a stale copy.
     */
    private val _uiState = MutableStateFlow(StoragePickerUiState())
    val uiState: StateFlow<StoragePickerUiState> = _uiState.asStateFlow()

    /**
     * Set only when a migration finishes, and may point at a Kustom subfolder rather than the tree
     * the user picked.
     */
    val destinationUri = MutableLiveData<Uri?>(null)
    /**
     * Stays null until the first checkWritable call finishes; it is filled with postValue because
     * the check runs off the main thread.
     */
    val result = MutableLiveData<Result<Uri>?>(null)

    /**
     * Check if the passed [dstUri] is a valid destination folder for Kustom application data
     */
    fun checkWritable(dstUri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        try {
            // Keeps access to the tree after restarts; if the picker granted no such permission
            // this throws, and the catch turns that into a failure result.
            getApplication<Application>().contentResolver.takePersistableUriPermission(
                dstUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            val dstFolder = DocumentFile.fromTreeUri(getApplication(), dstUri)
                ?: throw IOException("Unable to find folder: $dstUri")

            // A real write probe, since being able to open a folder does not prove that files can
            // be created in it.
            val tempFile = dstFolder.findOrCreateFile(
                "text/plain",
                ".write_check"
            ) ?: throw IOException("Unable to write to folder: $dstUri")

            tempFile.openOutputStream(getApplication()).use { out ->
                out!!.writer(Charsets.UTF_8).use { writer ->
                    writer.write(System.currentTimeMillis().toString())
                }
            }

            tempFile.delete()

            result.postValue(Result.success(dstUri))
        } catch (e: Exception) {
            // Every exception lands here, including a null stream hitting the !! above.
            result.postValue(Result.failure(e))
        }
    }

    /**
     * Check current [AppSettings] existencing data folder and migrate it to the [dstUri]
     */
    fun migrateStorage(dstUri: Uri, createKustomDir: Boolean? = null) =
        viewModelScope.launch(Dispatchers.IO) {
            val appSettings = AppSettings.getInstance(getApplication())
            try {
                val oldFolder = appSettings.getDocumentFolder()
                var newFolder =
                    requireNotNull(DocumentFile.fromTreeUri(getApplication(), dstUri)) {
                        IOException("Cannot write to target folder: $dstUri")
                    }

                // If the path has no "Kustom" and the user has not answered yet, an existing
                // Kustom child is reused; if there is none, the dialog is shown and this call
                // ends, waiting for a new call with true or false. A null path makes contains give
                // null, so this branch is skipped.
                if (dstUri.path?.contains("Kustom", true) == false && createKustomDir == null) {
                    val subFolder = newFolder.findFile("Kustom")
                    if (subFolder == null) {
                        _uiState.update {
                            it.copy(
                                movingData = false,
                                showFolderDialog = dstUri
                            )
                        }
                        return@launch
                    } else {
                        AppLog.info(scopeTag, "Using existing Kustom dir inside selected folder")
                        newFolder = subFolder
                    }
                } else if (createKustomDir == true) {
                    // If the child cannot be made, the coroutine ends quietly and uiState is left
                    // as it was.
                    newFolder = newFolder.findOrCreateChild("Kustom") ?: return@launch
                }

                // The first 0.1 of progress is shown before copying; copyContents spreads the
                // remaining 0.9 across the files.
                _uiState.update {
                    it.copy(
                        movingData = true,
                        movingProgress = 0.1f,
                        showFolderDialog = null
                    )
                }
                AppLog.info(scopeTag, "Importing data from ${oldFolder?.uri} to ${newFolder.uri}")

                if (BuildEnv.isDebugOrStaging()) {
                    delay(1_000)
                }

                // No copy is made when there is no old folder or when the target is that same
                // folder.
                if (oldFolder != null && oldFolder.uri != newFolder.uri) {
                    copyContents(oldFolder, newFolder, appSettings.getDocumentFolder() != null)
                }

                // The marker is best effort: a failure is logged and the migration goes on.
                try {
                    DocumentFile.fromFile(appSettings.migrationMarker)
                        .openOutputStream(getApplication())?.use { out ->
                            out.writer(Charsets.UTF_8).use { writer ->
                                writer.write("Migrated ${System.currentTimeMillis()} to $newFolder")
                            }
                        }
                } catch (e: Exception) {
                    AppLog.warnWithCause(scopeTag, "Unable to write migration file", e)
                }

                // Makes sure the standard subfolders exist even when nothing was copied.
                newFolder.findOrCreateChild("fonts")
                newFolder.findOrCreateChild("icons")
                newFolder.findOrCreateChild(PresetVariant.komponentVariant.folderName)
                newFolder.findOrCreateChild(BuildEnv.getAppVariant().presetVariant.folderName)

                // Posting this is the only completion signal; uiState still shows movingData =
                // true at this point.
                destinationUri.postValue(newFolder.uri)
            } catch (e: Exception) {
                // A tree that cannot be opened makes requireNotNull throw, and that ends here too.
                _uiState.update {
                    AppLog.warnWithCause(scopeTag, "Unable to migrate storage", e)
                    it.copy(movingData = false, errorMessages = listOf(e))
                }
            }
        }

    /**
     * Runs in two passes: it counts every descendant, then copies, with each copy callback raising
     * progress. With 4 files each step adds 0.225, giving 0.55 after 2 and 1.0 after 4.
     */
    private suspend fun copyContents(
        src: DocumentFile,
        dst: DocumentFile,
        deleteSrc: Boolean
    ): Unit = withContext(Dispatchers.IO) {
        var totalFiles = 0
        var process = 0
        src.walkDescendants { _, _ ->
            totalFiles++
        }
        src.copyDocument(getApplication(), dst, deleteSrc, { _, _ ->
            _uiState.update {
                process++
                it.copy(
                    movingData = true,
                    movingProgress = 0.1f + 0.9f / totalFiles * process
                )
            }
        })
    }
}
