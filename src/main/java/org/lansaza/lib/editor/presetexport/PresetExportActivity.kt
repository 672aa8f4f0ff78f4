/*
 * Sets up the preset export view model from the editor's state on first creation, then reacts to
 * the view model's export events and hosts the Compose screen. The module comes from the intent's
 * module id when that names a layer module, else from the open preset's root. Komponents get the
 * komponent variant and their own view's size; presets get the space's variant and the screen's
 * size. The view model outlives recreation, so setup runs only without saved state, while the
 * event observer and the content are set every time.
 */
package org.lansaza.lib.editor.presetexport

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugConfig
import org.lansaza.config.SpaceId
import org.lansaza.config.ThemeConfig
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.auth.AuthBackendModule
import org.lansaza.feature.auth.SignInProviderModule
import org.lansaza.lib.editor.EditorInstance
import org.lansaza.lib.editor.presetexport.ui.ExportEvent
import org.lansaza.lib.editor.presetexport.ui.PresetExportUI
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModel
import org.lansaza.lib.editor.settings.PresetEditorSettingsModule_ProvidePresetExportSettingsFactory
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.theme.KustomTheme
import resources.R

/**
 * The export screen, started with `org.lansaza.DIALOG_PRESET_EXPORT`: it exports the komponent in
 * `org.lansaza.extra.MODULE_ID` or, without one, the whole preset that the editor holds for the
 * space in `kustom.extra.SPACE_ID`, into the storage folder, or shares it as an image. A written
 * archive ends the screen with RESULT_OK.
 */
class PresetExportActivity : ComponentActivity() {

    /**
     * Built through Factory so the view model gets the app's settings; the same instance survives
     * a configuration change.
     */
    private val viewModel by viewModels<PresetExportViewModel> { Factory(application) }

    /**
     * Lazy, so the provider is made from this activity only when the login button or its result
     * first needs it.
     */
    private val signInProvider by lazy {
        SignInProviderModule.provideSignInProvider(this, AuthBackendModule.provideAuthBackend())
    }

    /** The login button's sign-in: its user becomes the export's author. */
    private val signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        signInProvider.handleSignInResult(result.data) { user ->
            user.onSuccess { viewModel.setUser(it, signInProvider.iconRes) }.onFailure { viewModel.showError(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its view model's module and info, so setup is skipped rather
        // than overwriting what the view model already holds.
        if (savedInstanceState == null) {
            val editor = EditorInstance.getInstance(this)
            // An id that names no module, or names a module that is not a layer, falls back to the
            // preset's root.
            val module = intent.getStringExtra(EXTRA_MODULE_ID)?.let { editor.getRenderModule(it) as? LayerModule }
                ?: editor.preset?.rootModule
            // With neither a module nor an open preset there is nothing to export.
            if (module == null) {
                finish()
                return
            }
            viewModel.setModule(module)
            if (module is KomponentModule) {
                viewModel.setPresetVariant(PresetVariant.komponentVariant)
                viewModel.setPresetInfo(module.presetInfo.withSize(module.view.width, module.view.height))
            } else {
                // Without a space id in the intent the variant stays as the view model starts it;
                // without preset info, the info does too.
                SpaceId.fromIntent(intent)?.let { viewModel.setPresetVariant(it.presetVariant) }
                editor.presetInfo?.let { viewModel.setPresetInfo(it.withSize(editor.screenState.widthValue, editor.screenState.heightValue)) }
            }
        }
        // Observed on every creation because the observer dies with the activity; LiveData then
        // hands the latest event to the new observer.
        viewModel.exportEvents.observe(this) { event ->
            when (event) {
                is ExportEvent.ReadyToShare -> {
                    startActivity(Intent.createChooser(event.intent, getString(R.string.action_share)))
                    viewModel.setDialog(null)
                    // Replacing the event keeps a redelivery, such as after a rotation, from
                    // opening the chooser a second time.
                    viewModel.exportEvents.value = ExportEvent.Processing
                }
                is ExportEvent.Initial -> {
                    setResult(RESULT_OK)
                    finish()
                }
                is ExportEvent.Completed -> finish()
                else -> Unit
            }
        }
        setContent {
            KustomTheme(ThemeConfig.getInstance(this).getTheme()) {
                PresetExportUI(
                    viewModel = viewModel,
                    onBackPressed = { finish() },
                    onLoginPressed = { signInLauncher.launch(signInProvider.getSignInIntent()) },
                    onLogoutPressed = { viewModel.setUser(null, R.drawable.ic_login) },
                )
            }
        }
    }

    /**
     * The info with the size that an export records (PresetSerializer's: the screen's for a preset,
     * the view's for a komponent) where it holds none, as a komponent's or a new preset's info
     * doesn't: the image export's default size.
     */
    private fun PresetInfo.withSize(width: Int, height: Int) =
        if (hasScreenSize()) this else PresetInfo.Builder(this).setSize(width, height).build()

    /** Makes the view model with the settings the app's modules provide. */
    private class Factory(private val application: Application) : ViewModelProvider.Factory {
        // The cast is unchecked because this factory builds only PresetExportViewModel, whatever
        // class is asked for.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PresetExportViewModel(
            application,
            PresetEditorSettingsModule_ProvidePresetExportSettingsFactory.providePresetExportSettings(application),
            AppSettings.instance(application),
            DebugConfig.getInstance(application),
        ) as T
    }

    companion object {
        const val EXTRA_MODULE_ID = "org.lansaza.extra.MODULE_ID"
    }
}
