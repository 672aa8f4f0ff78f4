package org.lansaza.lib.editor.presetexport.ui

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import org.lansaza.feature.auth.UserInfo
import org.lansaza.lib.editor.preview.widget.PresetPreview
import org.lansaza.lib.extensions.toDisplayName
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.painter.rememberBackgroundPainter
import org.lansaza.lib.theme.widgets.EditTextField
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.IconSwitch
import org.lansaza.lib.theme.widgets.LabeledCheckbox
import org.lansaza.lib.theme.widgets.NumberPicker
import org.lansaza.lib.theme.widgets.ProgressDialog
import org.lansaza.lib.theme.widgets.PurchaseHandler
import org.lansaza.lib.theme.widgets.SegmentedButtons
import org.lansaza.lib.theme.widgets.SimpleDialog
import org.lansaza.lib.theme.widgets.TextIconButton
import org.lansaza.lib.theme.widgets.ThemedButton
import org.lansaza.lib.theme.widgets.ThemedDivider
import org.lansaza.lib.theme.widgets.ThemedIconButton
import org.lansaza.lib.theme.widgets.ToolbarButton
import org.lansaza.lib.theme.widgets.primaryButtonColors
import org.lansaza.lib.theme.widgets.secondaryButtonColors
import resources.R
import java.util.Locale

@Composable
fun PresetExportUI(
    viewModel: PresetExportViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onBackPressed: () -> Unit,
    onLoginPressed: () -> Unit,
    onLogoutPressed: () -> Unit,
) {
    // Collecting the view model flow here makes every state change recompose the whole screen.
    val uiState by viewModel.uiState.collectAsState()
    PresetExportUIScaffold(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onEvent = { event ->
            when (event) {
                is PresetExportUIEvent.Close -> onBackPressed()
                is PresetExportUIEvent.PresetInfoChanged -> viewModel.setPresetInfo(event.presetInfo)
                is PresetExportUIEvent.ReadOnlyChanged -> viewModel.setReadOnly(event.readOnly)
                is PresetExportUIEvent.Login -> onLoginPressed()
                is PresetExportUIEvent.Logout -> onLogoutPressed()
                is PresetExportUIEvent.ShowDialog -> viewModel.showDialog(event.dialog)
                is PresetExportUIEvent.ExportModeChanged -> viewModel.setExportMode(event.exportMode)
                is PresetExportUIEvent.ImageOptionsChanged -> viewModel.setImageOptions(event.imageOptions)
                is PresetExportUIEvent.Export -> {
                    // The mode is read from the current state when the event arrives, so the same
                    // OK button and the same overwrite dialog start either an image export or a
                    // preset export. Only the preset path receives the overwrite and remember
                    // flags.
                    when (uiState.exportMode) {
                        ExportMode.IMAGE -> viewModel.exportImage()
                        ExportMode.PRESET -> viewModel.exportPreset(event.overwrite, event.rememberChoice)
                    }
                }
                else -> Unit
            }
        },
    )
    // Purchase handling is driven by the same state and shares the scaffold, so its messages can
    // use the same snackbar host.
    PurchaseHandler(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onPurchaseSuccess = { viewModel.onPurchaseSuccess(it) },
    )
}

@Composable
fun PresetExportUIEditAuthor(
    uiState: PresetExportUIState,
    onEvent: (PresetExportUIEvent) -> Unit,
) {
    HeaderBox(header = stringResource(R.string.export_edit_author_name), collapsible = false) {
        EditTextField(
            text = uiState.presetInfo.author.orEmpty(),
            singleLine = false,
            placeholder = "Acme Studio",
            onTextChanged = {
                onEvent(PresetExportUIEvent.PresetInfoChanged(uiState.presetInfo.copy(author = it)))
            }
        )
    }
    HeaderBox(header = stringResource(R.string.export_edit_author_email), collapsible = false) {
        EditTextField(
            text = uiState.presetInfo.email.orEmpty(),
            singleLine = false,
            placeholder = "email@mail.example",
            enabled = !uiState.readOnly || uiState.loggedInUser == null,
            onTextChanged = {
                onEvent(PresetExportUIEvent.PresetInfoChanged(uiState.presetInfo.copy(email = it)))
            }
        )
    }
}

@Composable
fun PresetExportUIEditTitle(
    uiState: PresetExportUIState,
    onEvent: (PresetExportUIEvent) -> Unit,
) {
    HeaderBox(header = stringResource(R.string.export_edit_title), collapsible = false) {
        EditTextField(
            text = uiState.presetInfo.title.orEmpty(),
            singleLine = false,
            errorHint = if (uiState.presetInfo.title.isNullOrBlank()) {
                stringResource(R.string.export_edit_title_validate_error)
            } else {
                null
            },
            onTextChanged = {
                onEvent(PresetExportUIEvent.PresetInfoChanged(uiState.presetInfo.copy(title = it)))
            },
        )
    }
    // The description applies to presets only and is hidden in image mode.
    if (uiState.exportMode == ExportMode.PRESET) {
        HeaderBox(header = stringResource(R.string.export_edit_description), collapsible = false) {
            EditTextField(
                text = uiState.presetInfo.description.orEmpty(),
                singleLine = false,
                onTextChanged = {
                    onEvent(PresetExportUIEvent.PresetInfoChanged(uiState.presetInfo.copy(description = it)))
                }
            )
        }
    }
}

@Composable
fun PresetExportUIImageSize(
    uiState: PresetExportUIState,
    onEvent: (PresetExportUIEvent) -> Unit,
) {
    HeaderBox(header = stringResource(R.string.editor_settings_size), collapsible = false) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
            ) {
                // The picker shows uiState.width, but a change is written into imageOptions.width.
                // Any ratio handling is left to whoever applies ImageOptionsChanged.
                PresetExportUISizeOption(
                    text = stringResource(R.string.editor_settings_bmp_width),
                    value = uiState.width,
                    onValueChanged = {
                        onEvent(
                            PresetExportUIEvent.ImageOptionsChanged(
                                uiState.imageOptions.copy(width = it)
                            )
                        )
                    }
                )
                PresetExportUISizeOption(
                    text = stringResource(R.string.editor_settings_bmp_height),
                    value = uiState.height,
                    onValueChanged = {
                        onEvent(
                            PresetExportUIEvent.ImageOptionsChanged(
                                uiState.imageOptions.copy(height = it)
                            )
                        )
                    }
                )
            }
            // The button only flips isRatioLocked; the icon shows a closed lock while the ratio is
            // locked.
            ThemedIconButton(
                icon = painterResource(
                    id = if (uiState.imageOptions.isRatioLocked) {
                        R.drawable.ic_lock
                    } else {
                        R.drawable.ic_lock_open
                    }
                ),
                contentDescription = "ratio",
                onClick = {
                    onEvent(
                        PresetExportUIEvent.ImageOptionsChanged(
                            uiState.imageOptions.copy(isRatioLocked = !uiState.imageOptions.isRatioLocked)
                        )
                    )
                },
                colors = secondaryButtonColors(),
                size = 40.dp,
                iconSize = 40.dp,
            )
        }
    }
}

@Composable
fun PresetExportUILogoutDialog(
    onEvent: (PresetExportUIEvent) -> Unit,
) {
    SimpleDialog(
        onClosePressed = { onEvent(PresetExportUIEvent.Close) },
        title = stringResource(id = R.string.dialog_warning_title),
        subtitle = stringResource(id = R.string.settings_logout),
        positiveLabel = stringResource(id = android.R.string.ok),
        onPositivePressed = {
            onEvent(PresetExportUIEvent.Close)
            onEvent(PresetExportUIEvent.Logout)
        },
        negativeLabel = stringResource(id = android.R.string.cancel),
        onNegativePressed = { onEvent(PresetExportUIEvent.Close) },
    )
}

@Composable
fun PresetExportUIOutputFile(
    uiState: PresetExportUIState,
) {
    HeaderBox(
        header = stringResource(R.string.export_edit_sd_filename).removeSuffix(":"),
        collapsible = false,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_folder),
                contentDescription = "",
                tint = AppTheme.colors.secondaryText,
            )
            Column(verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)) {
                Text(
                    text = uiState.outputFile.toDisplayName() ?: "untitled",
                    color = AppTheme.colors.primaryText,
                    style = AppTheme.typography.body,
                )
                Text(
                    text = uiState.outputFolder,
                    color = AppTheme.colors.secondaryText,
                    style = AppTheme.typography.caption,
                )
            }
        }
    }
}

@Composable
fun PresetExportUIPreview(
    uiState: PresetExportUIState,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn while there is no preview data, so the area keeps only its padding and
    // background.
    uiState.previewData?.let {
        PresetPreview(
            it,
            modifier,
        )
    }
}

@Composable
fun PresetExportUIProWarning() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_alert),
            contentDescription = "",
            tint = AppTheme.colors.secondaryText,
        )
        Text(
            text = stringResource(R.string.dialog_gopro_text_export),
            color = AppTheme.colors.secondaryText,
            style = AppTheme.typography.caption,
        )
    }
}

@Composable
fun PresetExportUIProtectFile(
    uiState: PresetExportUIState,
    onEvent: (PresetExportUIEvent) -> Unit,
) {
    // The protect switch is hidden entirely when the state does not allow protection.
    if (uiState.canProtect) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                Text(
                    text = stringResource(R.string.export_edit_readonly),
                    style = AppTheme.typography.title,
                )
                Text(
                    text = stringResource(R.string.export_edit_readonly_desc),
                    color = AppTheme.colors.secondaryText,
                    style = AppTheme.typography.small,
                )
            }
            Spacer(modifier = Modifier.width(AppTheme.dims.smallSpacing))
            IconSwitch(
                checked = uiState.readOnly,
                onCheckedChange = { onEvent(PresetExportUIEvent.ReadOnlyChanged(it)) },
                lockIcon = painterResource(id = R.drawable.ic_lock),
                unlockIcon = painterResource(id = R.drawable.ic_lock_open),
            )
        }
    }
    // The warning and the login button appear only when protection is both available and switched
    // on.
    if (uiState.canProtect && uiState.readOnly) {
        Text(
            text = stringResource(R.string.export_edit_readonly_warning),
            modifier = Modifier.padding(top = AppTheme.dims.spacing),
            color = AppTheme.colors.secondaryText,
            style = AppTheme.typography.caption,
        )
        TextIconButton(
            onClick = {
                when {
                    // With no user, the button starts login. With a user, it asks for confirmation
                    // through the logout dialog rather than logging out directly.
                    uiState.loggedInUser == null -> onEvent(PresetExportUIEvent.Login)
                    else -> onEvent(
                        PresetExportUIEvent.ShowDialog(PresetExportDialog.Logout(uiState.loggedInUser))
                    )
                }
            },
            checked = uiState.loggedInUser != null,
            text = uiState.loggedInUser?.nickname ?: stringResource(R.string.settings_login),
            icon = painterResource(uiState.loginIconRes),
        )
    }
}

@Composable
fun PresetExportUIScaffold(
    uiState: PresetExportUIState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (PresetExportUIEvent) -> Unit,
) {
    // The remember checkbox state lives here, not in the dialog, so it survives recompositions of
    // the overwrite dialog. It is never reset after an export, so a later overwrite dialog opens
    // with the last value.
    var isRememberChecked by remember { mutableStateOf(false) }
    uiState.shownDialog?.let { dialog ->
        when (dialog) {
            is PresetExportDialog.Logout -> PresetExportUILogoutDialog(onEvent = onEvent)

            is PresetExportDialog.Saving -> ProgressDialog(
                subtitle = stringResource(R.string.action_saving),
                onClosePressed = { onEvent(PresetExportUIEvent.ShowDialog(null)) },
            )

            is PresetExportDialog.OverwriteConfirm -> SimpleDialog(
                onClosePressed = { onEvent(PresetExportUIEvent.ShowDialog(null)) },
                title = stringResource(R.string.dialog_warning_title),
                subtitle = "",
                message = {
                    Column(verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)) {
                        Text(
                            text = stringResource(R.string.export_dialog_file_exists),
                            color = AppTheme.colors.secondaryText,
                            style = MaterialTheme.typography.d(),
                        )
                        LabeledCheckbox(
                            checkboxLabel = stringResource(R.string.action_remember_my_decision),
                            isChecked = isRememberChecked,
                            textStyle = MaterialTheme.typography.d(),
                            onCheckedChange = { isRememberChecked = it },
                        )
                    }
                },
                positiveLabel = stringResource(R.string.action_overwrite),
                onPositivePressed = {
                    onEvent(PresetExportUIEvent.Export(overwrite = true, rememberChoice = isRememberChecked))
                },
                negativeLabel = stringResource(R.string.action_rename),
                onNegativePressed = {
                    onEvent(PresetExportUIEvent.Export(overwrite = false, rememberChoice = isRememberChecked))
                },
            )

            else -> {}
        }
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { PresetExportUITopBar(onEvent) },
        snackbarHost = { SnackbarHost(it) },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .weight(1f)
                    .background(AppTheme.colors.contentBackground)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
            ) {
                // Size of the preview area, used to draw its background
                var previewSize by remember { mutableStateOf(Size(0f, 0f)) }
                Column(
                    modifier = Modifier
                        .onSizeChanged { previewSize = it.toSize() }
                        .paint(rememberBackgroundPainter(previewSize)),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
                ) {
                    PresetExportUIPreview(
                        uiState = uiState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp)
                            .aspectRatio(uiState.previewRatio.coerceAtLeast(1.5f)),
                    )
                    Row(
                        modifier = Modifier.padding(horizontal = AppTheme.dims.horizontalPadding),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.export_dialog_file_type),
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            color = AppTheme.colors.secondaryText,
                            style = MaterialTheme.typography.f(),
                        )
                        SegmentedButtons(
                            options = listOf(
                                uiState.fileType.extension.uppercase(Locale.ROOT),
                                stringResource(R.string.option_backgroundtype_image),
                            ),
                            selectedIndex = uiState.exportMode.ordinal,
                            onSelected = { index, _ ->
                                onEvent(PresetExportUIEvent.ExportModeChanged(ExportMode.values()[index]))
                            },
                            modifier = Modifier
                                .width(200.dp)
                                .height(32.dp),
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dims.horizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
                ) {
                    PresetExportUIEditTitle(uiState, onEvent)
                    if (uiState.exportMode == ExportMode.PRESET) {
                        ThemedDivider()
                        PresetExportUIEditAuthor(uiState, onEvent)
                        ThemedDivider()
                        PresetExportUIProtectFile(uiState, onEvent)
                        ThemedDivider()
                        PresetExportUIOutputFile(uiState)
                        if (!uiState.isPro) {
                            ThemedDivider()
                            PresetExportUIProWarning()
                        }
                    }
                    Spacer(modifier = Modifier.height(AppTheme.dims.spacing))
                }
            }
            Box(
                modifier = Modifier
                    .background(AppTheme.colors.bottomBarBackground)
                    .fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = AppTheme.dims.horizontalPadding,
                        vertical = AppTheme.dims.spacing,
                    ),
                    horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
                ) {
                    ThemedButton(
                        onClick = {
                            onEvent(PresetExportUIEvent.Export(overwrite = null, rememberChoice = false))
                        },
                        modifier = Modifier
                            .weight(0.5f)
                            .fillMaxWidth(),
                        enabled = uiState.shownDialog == null && uiState.canExport,
                        colors = primaryButtonColors(),
                    ) {
                        Text(text = stringResource(android.R.string.ok))
                    }
                }
            }
        }
    }
}

@Composable
fun PresetExportUISizeOption(
    text: String,
    value: Int,
    onValueChanged: (Int) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = text,
            color = AppTheme.colors.secondaryText,
            style = AppTheme.typography.caption,
        )
        NumberPicker(
            value = value,
            onValueChanged = { onValueChanged(it) },
        )
    }
}

@Composable
private fun PresetExportUITopBar(
    onEvent: (PresetExportUIEvent) -> Unit,
) {
    TopAppBar(
        title = {},
        modifier = Modifier.padding(
            start = 4.dp,
            top = 4.dp,
            end = 20.dp,
            bottom = 4.dp,
        ),
        navigationIcon = {
            ToolbarButton(
                icon = painterResource(id = R.drawable.ic_close),
                contentDescription = stringResource(id = android.R.string.cancel),
                onClick = { onEvent(PresetExportUIEvent.Close) },
            )
        },
        actions = {},
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

// Applies events to the state shown in the previews
private fun applyEvent(uiState: PresetExportUIState, event: PresetExportUIEvent): PresetExportUIState {
    // This is a local reducer for previews only. Events without a case here, such as Close and
    // Export, leave the state unchanged.
    return when (event) {
        is PresetExportUIEvent.ReadOnlyChanged -> uiState.copy(
            readOnly = event.readOnly,
        )
        is PresetExportUIEvent.PresetInfoChanged -> uiState.copy(
            presetInfo = event.presetInfo,
        )
        is PresetExportUIEvent.Login -> uiState.copy(
            loggedInUser = UserInfo("foo", "bar", "test@mail.example")
        )
        is PresetExportUIEvent.Logout -> uiState.copy(
            loggedInUser = null
        )

        is PresetExportUIEvent.ShowDialog -> when (event.dialog) {
            // A null dialog clears any shown dialog. A requested Logout dialog is not shown at
            // all; the preview logs the user out immediately. Other dialog requests are ignored.
            null -> uiState.copy(shownDialog = null)
            is PresetExportDialog.Logout -> uiState.copy(loggedInUser = null)
            else -> uiState
        }
        is PresetExportUIEvent.ExportModeChanged -> uiState.copy(
            exportMode = event.exportMode
        )
        is PresetExportUIEvent.ImageOptionsChanged -> uiState.copy(
            imageOptions = event.imageOptions
        )
        else -> uiState
    }
}

// Region: Previews

@ExperimentalMaterialApi
@Composable
@Preview(
    name = "Main UI Preset Export",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
fun PreviewHomeScreen() {
    // The state is kept in a mutable holder and replaced through applyEvent, so the preview reacts
    // to input.
    var uiState by remember {
        mutableStateOf(
            PresetExportUIState()
        )
    }
    AppTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { uiState = applyEvent(uiState, it) }
        )
    }
}

@ExperimentalMaterialApi
@Composable
@Preview(
    name = "Main UI Image Export",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
fun PreviewHomeScreenImage() {
    // isPro is true so the pro warning stays hidden, and the screen opens in image mode.
    var uiState by remember {
        mutableStateOf(
            PresetExportUIState(
                isPro = true,
                exportMode = ExportMode.IMAGE
            )
        )
    }
    AppTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { uiState = applyEvent(uiState, it) }
        )
    }
}

@ExperimentalMaterialApi
@Composable
@Preview(
    name = "Logout Dialog",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
fun PreviewLogoutDialog() {
    // This state is read-only and onEvent does nothing, so the dialog stays open in this preview.
    val uiState by remember {
        mutableStateOf(
            PresetExportUIState(
                shownDialog = PresetExportDialog.Logout(
                    user = UserInfo(
                        nickname = "foo",
                        avatarUrl = "bar",
                        email = "asd@mail.example"
                    )
                )
            )
        )
    }
    AppTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = {}
        )
    }
}

@ExperimentalMaterialApi
@Composable
@Preview(
    name = "Overwrite Dialog",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
fun PreviewOverwriteDialog() {
    // Static state keeps the overwrite dialog on screen, and its buttons have no effect here.
    val uiState by remember {
        mutableStateOf(
            PresetExportUIState(
                shownDialog = PresetExportDialog.OverwriteConfirm(
                    preset = "foo",
                    mode = ExportMode.PRESET
                )
            )
        )
    }
    AppTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = {}
        )
    }
}
