/*
 * Hosts the font picker screen. The view model is built lazily by a factory that reads spaceId and
 * the preset archive extra, so onCreate must assign spaceId before viewModel is first used. Local
 * font documents picked through importLauncher go to the view model. A successful import result
 * sets the activity's result and finishes.
 */
package org.lansaza.lib.fontpicker.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import org.lansaza.config.BuildEnv
import org.lansaza.config.SpaceId
import org.lansaza.lib.KFile
import org.lansaza.lib.fontpicker.data.impl.LazyFontRepository
import org.lansaza.lib.theme.KustomTheme

/**
 * The font picker, started with `org.lansaza.DIALOG_FONT_PICKER`: it lists the fonts of the space
 * (`kustom.extra.SPACE_ID`), of the preset archive (`kustom.extra.PRESET_ARCHIVE`) and of the
 * other sources, previews them with `kustom.extra.FONT_PICKER_SAMPLE_TEXT`, and returns the
 * picked variant, copied into the space's fonts folder, as the data uri of its result.
 */
class FontPickerActivity : ComponentActivity() {

    /**
     * Read by the view model factory, so touching viewModel before onCreate assigns this throws an
     * uninitialized-property error.
     */
    private lateinit var spaceId: SpaceId

    val viewModel by viewModels<FontPickerViewModel> {
        FontPickerViewModelFactory(
            application,
            LazyFontRepository(spaceId, intent.getStringExtra("kustom.extra.PRESET_ARCHIVE")),
            spaceId,
        )
    }

    /**
     * Registered as a field initializer, since the activity result API needs registration before
     * the activity starts. A cancelled pick gives a null uri and does nothing.
     */
    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.importLocalFont(it) }
    }

    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a space in the intent, the default variant's space 0 is used.
        spaceId = SpaceId.fromIntent(intent) ?: SpaceId(BuildEnv.defaultVariant, 0)
        // The sample text becomes the initial search query. This is the first use of viewModel, so
        // spaceId is already set by this point.
        intent.getStringExtra("kustom.extra.FONT_PICKER_SAMPLE_TEXT")?.let { viewModel.setSearchQuery(it) }

        // A fetched variant is returned as the uri of its copy in the space's fonts folder
        viewModel.fontImportResult.observe(this) { result ->
            if (result.success && result.file != null) {
                // Only the imported file's name is kept, so the returned uri always points into
                // this space's fonts folder.
                val fontFile = KFile.Builder()
                    .setSpace(spaceId)
                    .appendPath("fonts")
                    .appendPath(result.file.name)
                    .build()
                setResult(RESULT_OK, Intent().setData(fontFile.uri))
                finish()
            }
        }

        // Back finishes without a result. Import opens the document picker for font types and
        // generic binary files.
        setContent {
            KustomTheme {
                FontGroupsListUI(
                    viewModel = viewModel,
                    onBackPressed = { finish() },
                    onImportFont = { importLauncher.launch(arrayOf("font/*", "application/octet-stream")) },
                )
            }
        }
    }
}
