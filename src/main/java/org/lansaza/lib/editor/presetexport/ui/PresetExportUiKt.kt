/*
 * Builds the Compose screen that exports an editor preset either as a preset file or as an image.
 * PresetExportUI collects the view model's state and hands it to PresetExportUIScaffold, which
 * draws any pending dialog, the preview with a mode switch, and the form sections for the selected
 * mode. Every child reports user actions as PresetExportEvent values through one onEvent callback,
 * and the top-level handler routes each event to the view model or to the caller's navigation and
 * sign-in lambdas. Edits are not kept locally: each one sends a modified copy of presetInfo or
 * imageOptions, and the field shows the change only when new state comes back. applyEvent
 * reproduces that round trip for the previews, which keep their own state.
 */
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
import org.lansaza.feature.auth.AuthUser
import org.lansaza.lib.editor.preview.widget.PresetPreview
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.painter.checkerPattern
import org.lansaza.lib.theme.widgets.AppAlertDialog
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.AppIconButton
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.IconSwitch
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.ListDivider
import org.lansaza.lib.theme.widgets.LoginButton
import org.lansaza.lib.theme.widgets.NumberOption
import org.lansaza.lib.theme.widgets.ProgressDialog
import org.lansaza.lib.theme.widgets.PurchaseHandler
import org.lansaza.lib.theme.widgets.SegmentedButtons
import org.lansaza.lib.theme.widgets.TextCheckBox
import org.lansaza.lib.theme.widgets.activeButtonColors
import org.lansaza.lib.theme.widgets.tintedButtonColors
import resources.R
import java.util.Locale

/**
 * Binds the screen to a PresetExportViewModel. Back, login and logout events go to the caller's
 * lambdas, and data changes go to view model setters. Events with no branch, including any added
 * later, are silently dropped by the else.
 */
@Composable
fun PresetExportUI(
    viewModel: PresetExportViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onBackPressed: () -> Unit,
    onLoginPressed: () -> Unit,
    onLogoutPressed: () -> Unit,
) {
    // The whole scaffold recomposes on each emission of the view model's state flow, and the event
    // lambda below reads this same delegated state.
    val uiState by viewModel.uiState.collectAsState()
    PresetExportUIScaffold(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onEvent = { event ->
            when (event) {
                is PresetExportEvent.OnBackPressed -> onBackPressed()
                is PresetExportEvent.OnPresetInfoChanged -> viewModel.setPresetInfo(event.presetInfo)
                is PresetExportEvent.OnReadOnlyChanged -> viewModel.setReadOnly(event.readOnly)
                is PresetExportEvent.Login -> onLoginPressed()
                is PresetExportEvent.Logout -> onLogoutPressed()
                is PresetExportEvent.OnShowDialog -> viewModel.setDialog(event.dialog)
                is PresetExportEvent.OnExportModeSelected -> viewModel.setExportMode(event.mode)
                is PresetExportEvent.OnImageOptionsChanged -> viewModel.setImageOptions(event.imageOptions)
                is PresetExportEvent.OnExportPressed -> {
                    // The export mode is read when the event arrives. Image export ignores both
                    // overwrite fields, and only preset export forwards them, so the overwrite
                    // dialog's answers take effect only in PRESET mode.
                    when (uiState.exportMode) {
                        ExportMode.IMAGE -> viewModel.exportImage()
                        ExportMode.PRESET -> viewModel.exportPreset(event.overwriteIfExists, event.rememberOverwriteSelection)
                    }
                }
                else -> Unit
            }
        },
    )
    // Composed beside the scaffold and sharing its ScaffoldState. The purchase result is passed
    // unchanged to viewModel.onPurchaseSuccess.
    PurchaseHandler(
        isPro = uiState.isPro,
        scaffoldState = scaffoldState,
        onPurchaseSuccess = { viewModel.onPurchaseSuccess(it) },
    )
}

/**
 * Author and email fields, shown only for preset export. Each keystroke sends a copy of presetInfo
 * with just that one field replaced, and a null author or email is shown as an empty field.
 */
@Composable
fun PresetExportUIEditAuthor(
    uiState: PresetExportUIState,
    onEvent: (PresetExportEvent) -> Unit,
) {
    HeaderBox(header = stringResource(R.string.export_edit_author_name), collapsible = false, showBorder = false) {
        InputTextField(
            value = uiState.presetInfo.author.orEmpty(),
            monospace = false,
            maxLines = 3,
            hint = "Acme Studio",
            onValueChange = {
                onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.copy(author = it)))
            }
        )
    }
    HeaderBox(header = stringResource(R.string.export_edit_author_email), collapsible = false, showBorder = false) {
        // Disabled only when the file is read-only and a user is signed in. If readOnly is false,
        // the field is enabled. If readOnly is true with no user, it is enabled. If readOnly is
        // true with a signed-in user, it is disabled.
        InputTextField(
            value = uiState.presetInfo.email.orEmpty(),
            monospace = false,
            maxLines = 3,
            hint = "email@mail.example",
            enabled = !uiState.readOnly || uiState.loggedInUser == null,
            onValueChange = {
                onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.copy(email = it)))
            }
        )
    }
}

/**
 * Title in both modes, and a description only in PRESET mode. The validation error shows while the
 * title is null, empty or only whitespace, so "   " still shows it. The error is for display only:
 * edits are still sent.
 */
@Composable
fun PresetExportUIEditTitle(
    uiState: PresetExportUIState,
    onEvent: (PresetExportEvent) -> Unit,
) {
    HeaderBox(header = stringResource(R.string.export_edit_title), collapsible = false, showBorder = false) {
        InputTextField(
            value = uiState.presetInfo.title.orEmpty(),
            monospace = false,
            maxLines = 3,
            error = if (uiState.presetInfo.title.isNullOrBlank()) {
                stringResource(R.string.export_edit_title_validate_error)
            } else {
                null
            },
            onValueChange = {
                onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.copy(title = it)))
            },
        )
    }
    // In IMAGE mode the description is hidden, but its value stays in presetInfo, so switching
    // back to PRESET restores it.
    if (uiState.exportMode == ExportMode.PRESET) {
        HeaderBox(header = stringResource(R.string.export_edit_description), collapsible = false, showBorder = false) {
            InputTextField(
                value = uiState.presetInfo.description.orEmpty(),
                monospace = false,
            maxLines = 3,
                onValueChange = {
                    onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.copy(description = it)))
                }
            )
        }
    }
}

/**
 * Width and height inputs with a ratio lock. The numbers shown come from uiState.imageWidth and
 * imageHeight, but edits are written into imageOptions. This composable changes only the one field
 * that was edited and never adjusts the other side itself.
 */
@Composable
fun PresetExportUIImageSize(
    uiState: PresetExportUIState,
    onEvent: (PresetExportEvent) -> Unit,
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
                // A new width replaces only imageOptions.width and keeps the current height and
                // lockRatio. The height row below works the same way.
                PresetExportUISizeOption(
                    text = stringResource(R.string.editor_settings_bmp_width),
                    value = uiState.imageWidth,
                    onValueChanged = {
                        onEvent(
                            PresetExportEvent.OnImageOptionsChanged(
                                uiState.imageOptions.copy(width = it)
                            )
                        )
                    }
                )
                PresetExportUISizeOption(
                    text = stringResource(R.string.editor_settings_bmp_height),
                    value = uiState.imageHeight,
                    onValueChanged = {
                        onEvent(
                            PresetExportEvent.OnImageOptionsChanged(
                                uiState.imageOptions.copy(height = it)
                            )
                        )
                    }
                )
            }
            // The button only flips lockRatio; the icon shows a closed lock while the ratio is
            // locked.
            AppIconButton(
                painter = painterResource(
                    id = if (uiState.imageOptions.lockRatio) {
                        R.drawable.ic_lock
                    } else {
                        R.drawable.ic_lock_open
                    }
                ),
                contentDescription = "ratio",
                onClick = {
                    onEvent(
                        PresetExportEvent.OnImageOptionsChanged(
                            uiState.imageOptions.copy(lockRatio = !uiState.imageOptions.lockRatio)
                        )
                    )
                },
                colors = tintedButtonColors(),
                width = 40.dp,
                height = 40.dp,
            )
        }
    }
}

/**
 * Confirmation dialog for signing out. Every dismissal path sends OnBackPressed. Confirming sends
 * OnBackPressed first and Logout second, so under PresetExportUI the caller's back handler runs
 * before its logout handler.
 */
@Composable
fun PresetExportUILogoutDialog(
    onEvent: (PresetExportEvent) -> Unit,
) {
    AppAlertDialog(
        onDismissRequest = { onEvent(PresetExportEvent.OnBackPressed) },
        title = stringResource(id = R.string.dialog_warning_title),
        text = stringResource(id = R.string.settings_logout),
        confirmText = stringResource(id = android.R.string.ok),
        confirmOnClick = {
            onEvent(PresetExportEvent.OnBackPressed)
            onEvent(PresetExportEvent.Logout)
        },
        dismissText = stringResource(id = android.R.string.cancel),
        dismissOnClick = { onEvent(PresetExportEvent.OnBackPressed) },
    )
}

/**
 * Shows where a preset will be written: fileName on the first line and relativePath below it, both
 * taken straight from state. A trailing colon is stripped from the header, so a label "Filename:"
 * becomes "Filename", and a label without a colon is left unchanged.
 */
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
                    text = uiState.fileName,
                    color = AppTheme.colors.primaryText,
                    style = AppTheme.typography.body,
                )
                Text(
                    text = uiState.relativePath,
                    color = AppTheme.colors.secondaryText,
                    style = AppTheme.typography.caption,
                )
            }
        }
    }
}

/**
 * Draws nothing while previewState is null, and in that case only the file-type row remains in the
 * checkered area. The caller's modifier is passed through, so the scaffold's width, padding and
 * aspect-ratio rules apply to the preview.
 */
@Composable
fun PresetExportUIPreview(
    uiState: PresetExportUIState,
    modifier: Modifier = Modifier,
) {
    uiState.previewState?.let {
        PresetPreview(
            it,
            modifier,
        )
    }
}

/**
 * Static notice that takes no input. The scaffold shows it only in PRESET mode and only for users
 * without pro.
 */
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

/**
 * Read-only protection section, hidden entirely when canProtect is false. The switch only reports
 * its new value; the warning and the sign-in button appear once state comes back with readOnly
 * set.
 */
@Composable
fun PresetExportUIProtectFile(
    uiState: PresetExportUIState,
    onEvent: (PresetExportEvent) -> Unit,
) {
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
                onCheckedChange = { onEvent(PresetExportEvent.OnReadOnlyChanged(it)) },
                checkedIcon = painterResource(id = R.drawable.ic_lock),
                uncheckedIcon = painterResource(id = R.drawable.ic_lock_open),
            )
        }
    }
    // The warning and the login button need both flags, so clearing canProtect hides them even
    // while readOnly stays true.
    if (uiState.canProtect && uiState.readOnly) {
        Text(
            text = stringResource(R.string.export_edit_readonly_warning),
            modifier = Modifier.padding(top = AppTheme.dims.spacing),
            color = AppTheme.colors.secondaryText,
            style = AppTheme.typography.caption,
        )
        // One button serves both directions. With no user it asks to sign in. With a user it opens
        // the logout confirmation, passing the current user inside PresetExportState.Logout. Its
        // label falls back to the sign-in text whenever the user-name chain yields null.
        LoginButton(
            onClick = {
                when {
                    uiState.loggedInUser == null -> onEvent(PresetExportEvent.Login)
                    else -> onEvent(
                        PresetExportEvent.OnShowDialog(PresetExportState.Logout(uiState.loggedInUser))
                    )
                }
            },
            enabled = true,
            text = uiState.loggedInUser?.displayName ?: stringResource(R.string.settings_login),
            icon = painterResource(uiState.loginIconRes),
        )
    }
}

/**
 * Screen body driven by uiState, apart from two local values: the remember-decision tick and the
 * measured preview size. Any dialog named by shownDialog is drawn first. Then the Scaffold lays
 * out a scrolling form above a fixed bottom bar that holds the OK button.
 */
@Composable
fun PresetExportUIScaffold(
    uiState: PresetExportUIState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (PresetExportEvent) -> Unit,
) {
    // Starts false and survives recompositions while the scaffold stays composed. It is not reset
    // when the overwrite dialog closes, so a tick from an earlier dialog is still set the next
    // time the dialog opens.
    var isRememberChecked by remember { mutableStateOf(false) }
    // Only Logout, Idle and PresetAlreadyExists draw a dialog; null and any other state draw none.
    // Idle shows a saving progress dialog, and dismissing it sends OnShowDialog(null) to clear
    // shownDialog.
    uiState.shownDialog?.let { dialog ->
        when (dialog) {
            is PresetExportState.Logout -> PresetExportUILogoutDialog(onEvent = onEvent)

            is PresetExportState.Idle -> ProgressDialog(
                title = stringResource(R.string.action_saving),
                onDismiss = { onEvent(PresetExportEvent.OnShowDialog(null)) },
            )

            is PresetExportState.PresetAlreadyExists -> AppAlertDialog(
                onDismissRequest = { onEvent(PresetExportEvent.OnShowDialog(null)) },
                title = stringResource(R.string.dialog_warning_title),
                text = "",
                content = {
                    Column(verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)) {
                        Text(
                            text = stringResource(R.string.export_dialog_file_exists),
                            color = AppTheme.colors.secondaryText,
                            style = MaterialTheme.typography.body2,
                        )
                        // Ticking the box changes only the local flag. Its value travels with
                        // whichever button is pressed: Overwrite sends overwriteIfExists true and
                        // Rename sends false, each carrying the current tick. Dismissing by any
                        // other route sends OnShowDialog(null) and starts no export.
                        TextCheckBox(
                            text = stringResource(R.string.action_remember_my_decision),
                            checked = isRememberChecked,
                            textStyle = MaterialTheme.typography.body2,
                            onCheckedChange = { isRememberChecked = it },
                        )
                    }
                },
                confirmText = stringResource(R.string.action_overwrite),
                confirmOnClick = {
                    onEvent(PresetExportEvent.OnExportPressed(overwriteIfExists = true, rememberOverwriteSelection = isRememberChecked))
                },
                dismissText = stringResource(R.string.action_rename),
                dismissOnClick = {
                    onEvent(PresetExportEvent.OnExportPressed(overwriteIfExists = false, rememberOverwriteSelection = isRememberChecked))
                },
            )

            else -> {}
        }
    }
    // The scaffold's inner padding is applied only to the scrolling column. weight(1f) gives that
    // column all the height the bottom bar does not need, so the bar always sits under the form.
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
                // The checker painter is built from the measured size. On the first frame
                // previewSize is still zero, and the painter is rebuilt when onSizeChanged writes
                // the real size and triggers recomposition.
                Column(
                    modifier = Modifier
                        .onSizeChanged { previewSize = it.toSize() }
                        .paint(checkerPattern(previewSize)),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
                ) {
                    // The aspect ratio is width over height with a floor of 1.5, so the preview is
                    // never taller than two thirds of its width. A state ratio of 1.0 becomes 1.5,
                    // giving a 360dp-wide preview a height of 240dp; a ratio of 2.0 stays 2.0 and
                    // gives 180dp.
                    PresetExportUIPreview(
                        uiState = uiState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp)
                            .aspectRatio(uiState.aspectRatio.coerceAtLeast(1.5f)),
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
                            style = MaterialTheme.typography.subtitle2,
                        )
                        // The option list order must match ExportMode's declaration order.
                        // selectedIndex is the mode's ordinal, and a tap maps the index back
                        // through ExportMode.values(), so reordering either one alone selects the
                        // wrong mode. Locale.ROOT keeps the uppercased extension label the same in
                        // every device locale.
                        SegmentedButtons(
                            options = listOf(
                                uiState.presetVariant.fileExtension.uppercase(Locale.ROOT),
                                stringResource(R.string.option_backgroundtype_image),
                            ),
                            selectedIndex = uiState.exportMode.ordinal,
                            onSelected = { index, _ ->
                                onEvent(PresetExportEvent.OnExportModeSelected(ExportMode.values()[index]))
                            },
                            modifier = Modifier
                                .width(200.dp)
                                .height(32.dp),
                        )
                    }
                }
                // Form section below the preview. The title is shown in both modes, and the other
                // sections depend on exportMode.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dims.horizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
                ) {
                    PresetExportUIEditTitle(uiState, onEvent)
                    // An image is exported at the size these fields give
                    if (uiState.exportMode == ExportMode.IMAGE) {
                        ListDivider()
                        PresetExportUIImageSize(uiState, onEvent)
                    }
                    // PRESET mode adds author, protection and output-file sections, plus the pro
                    // notice for non-pro users, each preceded by a divider.
                    if (uiState.exportMode == ExportMode.PRESET) {
                        ListDivider()
                        PresetExportUIEditAuthor(uiState, onEvent)
                        ListDivider()
                        PresetExportUIProtectFile(uiState, onEvent)
                        ListDivider()
                        PresetExportUIOutputFile(uiState)
                        if (!uiState.isPro) {
                            ListDivider()
                            PresetExportUIProWarning()
                        }
                    }
                    Spacer(modifier = Modifier.height(AppTheme.dims.spacing))
                }
            }
            // The bottom bar sits outside the scroll area, so the OK button stays visible however
            // long the form grows.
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
                    // OK starts an export with overwriteIfExists null and no remembered choice,
                    // while the overwrite dialog sends true or false. The button is disabled while
                    // any dialog is shown or while canExport is false, so it cannot start a second
                    // export while the progress or overwrite dialog is open.
                    AppButton(
                        onClick = {
                            onEvent(PresetExportEvent.OnExportPressed(overwriteIfExists = null, rememberOverwriteSelection = false))
                        },
                        modifier = Modifier
                            .weight(0.5f)
                            .fillMaxWidth(),
                        enabled = uiState.shownDialog == null && uiState.canExport,
                        colors = activeButtonColors(),
                    ) {
                        Text(text = stringResource(android.R.string.ok))
                    }
                }
            }
        }
    }
}

/**
 * Label followed by a numeric input. Each new integer is forwarded unchanged, and this row applies
 * no range check of its own.
 */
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
        NumberOption(
            value = value,
            onValueChanged = { onValueChanged(it) },
        )
    }
}

/**
 * Top bar with only a close icon, which sends OnBackPressed. The title and actions are empty, and
 * the transparent, zero-elevation bar lets the screen background show through.
 */
@Composable
private fun PresetExportUITopBar(
    onEvent: (PresetExportEvent) -> Unit,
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
            AppToolbarButton(
                painter = painterResource(id = R.drawable.ic_close),
                contentDescription = stringResource(id = android.R.string.cancel),
                onClick = { onEvent(PresetExportEvent.OnBackPressed) },
            )
        },
        actions = {},
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

// Applies events to the state shown in the previews
internal fun applyEvent(uiState: PresetExportUIState, event: PresetExportEvent): PresetExportUIState {
    // Returns a copy with one field changed for each handled event. OnBackPressed and
    // OnExportPressed fall to the else branch and return the state unchanged, so back and OK do
    // nothing visible in previews. Login inserts a fixed placeholder AuthUser so the signed-in
    // layout can be seen.
    return when (event) {
        is PresetExportEvent.OnReadOnlyChanged -> uiState.copy(
            readOnly = event.readOnly,
        )
        is PresetExportEvent.OnPresetInfoChanged -> uiState.copy(
            presetInfo = event.presetInfo,
        )
        is PresetExportEvent.Login -> uiState.copy(
            loggedInUser = AuthUser("foo", "bar", "test@mail.example")
        )
        is PresetExportEvent.Logout -> uiState.copy(
            loggedInUser = null
        )

        is PresetExportEvent.OnShowDialog -> when (event.dialog) {
            // OnShowDialog(null) clears shownDialog. OnShowDialog(Logout) does not open the
            // dialog; it clears loggedInUser at once, so tapping the name button in a preview
            // returns straight to the signed-out layout. Any other dialog request leaves the state
            // untouched.
            null -> uiState.copy(shownDialog = null)
            is PresetExportState.Logout -> uiState.copy(loggedInUser = null)
            else -> uiState
        }
        is PresetExportEvent.OnExportModeSelected -> uiState.copy(
            exportMode = event.mode
        )
        is PresetExportEvent.OnImageOptionsChanged -> uiState.copy(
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
/**
 * Interactive night-mode preview starting from a default PresetExportUIState. Every event passes
 * through applyEvent and is written back to the remembered state, so text fields, the switch and
 * the mode buttons respond.
 */
fun PreviewHomeScreen() {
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
/**
 * The same feedback loop, starting in IMAGE mode with isPro true. Because applyEvent never changes
 * isPro, the pro notice stays hidden even after switching to the preset mode.
 */
fun PreviewHomeScreenImage() {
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
/**
 * Static preview: onEvent discards every event, so the logout dialog stays open whatever is
 * tapped.
 */
fun PreviewLogoutDialog() {
    val uiState by remember {
        mutableStateOf(
            PresetExportUIState(
                shownDialog = PresetExportState.Logout(
                    currentUser = AuthUser(
                        userId = "foo",
                        displayName = "bar",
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
/**
 * Static preview of the overwrite dialog. Only the local remember tick reacts to taps, because
 * onEvent discards every event.
 */
fun PreviewOverwriteDialog() {
    val uiState by remember {
        mutableStateOf(
            PresetExportUIState(
                shownDialog = PresetExportState.PresetAlreadyExists(
                    presetName = "foo",
                    exportMode = ExportMode.PRESET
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
