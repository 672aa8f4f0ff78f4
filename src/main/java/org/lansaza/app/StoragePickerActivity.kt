/*
 * Lets the user pick a storage folder with the system document-tree picker and moves app storage
 * there. Picker results reach handlePickerResult, which has the view model check that the folder
 * is writable. The view model's result then either starts migrateStorage or, on failure, reopens
 * the picker. A non-null destinationUri is saved in AppSettings and closes the activity.
 * resultLauncher must be registered before startSystemPicker runs.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import org.lansaza.config.AppSettings
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.options.Theme
import org.lansaza.lib.storagepicker.ui.StoragePickerViewModel
import org.lansaza.lib.storagepicker.ui.ViewModelFactory
import org.lansaza.lib.storagepicker.ui.StoragePickerUI
import org.lansaza.lib.theme.KustomTheme

class StoragePickerActivity : RedesignedThemedActivity() {

    override val storageKey: String
        get() = "storage_picker"

    companion object {
        // Warns the user when the system picker returned no usable folder
        private fun StoragePickerActivity.handlePickerResult(
            viewModel: StoragePickerViewModel,
            result: ActivityResult
        ) {
            // A cancelled picker, meaning any code other than RESULT_OK, is ignored with no toast.
            if (result.resultCode == RESULT_OK) {
                result.data?.data?.let {
                    // A non-null return from checkWritable accepts the folder; a missing URI or a
                    // null return falls through to the toast.
                    if (viewModel.checkWritable(it) != null) {
                        return
                    }
                }
                showToast("Invalid folder selected: ${result.data}")
            }
        }
    }

    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModel by viewModels<StoragePickerViewModel> { ViewModelFactory(application) }

        // Null emissions are skipped, so only a finished migration saves the URI and closes the
        // screen.
        viewModel.destinationUri.observe(this) { uri ->
            uri?.let {
                AppLog.warn(logTag(), "Storage migration completed: $uri")
                AppSettings.instance(this).setStorageUri(uri)
                finish()
            }
        }

        viewModel.result.observe(this) {
            // A success carrying a null URI does nothing. return@let leaves only this lambda, and
            // the isFailure check below skips successes, so each result is handled once.
            it?.getOrNull()?.let { uri ->
                if (it.isSuccess) {
                    viewModel.migrateStorage(uri)
                    return@let
                }
            }
            it?.takeIf { it.isFailure }?.let { failure ->
                AppLog.warnWithCause(logTag(), "Unable to access storage", failure.exceptionOrNull())
                showToast(null, R.string.storage_picker_failed, 1)
                startSystemPicker()
            }
        }

        // Registered in onCreate because registration must happen before the activity starts;
        // startSystemPicker needs this lateinit to be set.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePickerResult(viewModel, result)
        }

        // With this extra the picker opens at once, which works only because the launcher was
        // registered above.
        if (intent.getBooleanExtra("org.lansaza.extra.STORAGE_PICKER_SKIP_INTRO", false)) {
            startSystemPicker()
        }

        setContent {
            KustomTheme(currentTheme() ?: Theme.DARK_NEW) {
                StoragePickerUI(
                    viewModel = viewModel,
                    onSelectFolder = { startSystemPicker() },
                    onConfirmFolder = { uri, replace -> viewModel.migrateStorage(uri, replace) },
                    onSkip = { finish() },
                )
            }
        }
    }

    private fun startSystemPicker(startUri: String? = null) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            // The initial location is the explicit startUri, then the stored storage URI, then a
            // fixed default tree URI.
            putExtra(
                "android.provider.extra.INITIAL_URI",
                startUri
                    ?: AppSettings.instance(this@StoragePickerActivity)
                        .getStorageUri()
                        ?.toString()
                    ?: "content://com.android.externalstorage.documents/tree/primary%3AKustom"
            )
        }
        resultLauncher.launch(intent)
    }

}
