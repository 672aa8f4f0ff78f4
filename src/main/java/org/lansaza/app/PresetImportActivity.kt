/*
 * Drives one preset import through a view model built by PresetImportViewModelFactory from the
 * application, DebugConfig and AppSettings. The activity asks it to load the intent's URI once. It
 * then reacts to its events: it asks before an overwrite, returns the target URI on success, and
 * shows a failure's message in the snackbar. The Compose UI gets the same view model and scaffold
 * state, so the snackbar shown here appears in that UI.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugConfig
import org.lansaza.lib.loader.presetimport.ui.PresetImportUI
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModel
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModelFactory
import org.lansaza.lib.loader.presetimport.ui.PresetOverwriteResult
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.KustomTheme

/**
 * The import screen: shows the preset file given as the intent's data (title, thumbnail, size)
 * and imports it into the storage folder's variant folder, asking before it replaces a preset of
 * the same name. Returns the imported preset's URI; an error shows in the snackbar.
 */
class PresetImportActivity : RedesignedThemedActivity() {

    override val storageKey: String
        get() = "preset_import"

    /**
     * One scaffold state shared by the event handler, which posts snackbars, and PresetImportUI,
     * which displays them.
     */
    private val scaffoldState = ScaffoldState(DrawerState(DrawerValue.Closed), SnackbarHostState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory only runs when the activity's ViewModelStore holds no view model yet, so
        // after recreation the existing one is reused.
        val viewModel by viewModels<PresetImportViewModel> {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = PresetImportViewModelFactory.newInstance(
                    application, DebugConfig.get(application), AppSettings.get(application)
                ) as T
            }
        }
        // Confirming the dialog repeats importPreset with the overwrite flag true. Cancelling
        // finishes with no result set, which the caller receives as RESULT_CANCELED. Other event
        // types are ignored.
        viewModel.events.observe(this) { event ->
            when (event) {
                is PresetOverwriteResult.RequestOverwrite -> AlertDialog.Builder(this)
                    .setTitle(event.fileName)
                    .setMessage(R.string.export_dialog_file_exists)
                    .setPositiveButton(R.string.action_overwrite) { _, _ ->
                        viewModel.importPreset(event.targetPresetUri, event.fileName, event.presetVariant, true)
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                    .show()
                is PresetOverwriteResult.Success -> {
                    setResult(RESULT_OK, Intent().setData(event.targetPresetUri))
                    finish()
                }
                is PresetOverwriteResult.Failed -> lifecycleScope.launch {
                    scaffoldState.snackbarHostState.showSnackbar(
                        event.throwable.localizedMessage ?: event.throwable.javaClass.simpleName
                    )
                }
                else -> {}
            }
        }
        // Loads only on first creation; after recreation the retained view model already holds the
        // loaded preset.
        if (savedInstanceState == null) viewModel.loadPreset(intent.data)
        setContent {
            KustomTheme(currentTheme() ?: Theme.DARK_NEW) {
                // The lambda lets the UI close the screen without setting a result.
                PresetImportUI(viewModel, scaffoldState) { finish() }
            }
        }
    }
}
