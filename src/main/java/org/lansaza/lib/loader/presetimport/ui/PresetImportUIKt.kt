/*
 * Shows a preset before it is imported and lets the user import it or close the screen.
 * PresetImportUI collects the view model's state and passes it to the stateless
 * PresetImportUIScaffold, which picks a view from the status: a loading view, the detail view, or
 * a failure report. Every user action comes back as a PresetImportAction through one onEvent
 * callback, and only PresetImportUI turns those actions into calls on the view model or the back
 * callback. The detail view measures its header box to scale the thumbnail, then lists the
 * preset's metadata above a pinned Import button. Two previews drive the scaffold with fixed
 * states through a reducer that changes nothing.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import kotlin.math.min
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.capitalizeFirst
import org.lansaza.lib.extensions.getFileName
import org.lansaza.lib.loader.presetimport.ui.PresetImportAction
import org.lansaza.lib.loader.presetimport.ui.PresetImportStatus
import org.lansaza.lib.loader.presetimport.ui.PresetImportUiState
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.dpToPx
import org.lansaza.lib.theme.painter.randomPainter
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.CheckerPatternBox
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.tintedButtonColors
import res.R

/**
 * Links the view model to the scaffold and handles actions here, so the scaffold and its children
 * never touch the view model.
 */
@Composable
fun PresetImportUI(
    viewModel: PresetImportViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onBackPressed: () -> Unit,
) {
    // Each new value from viewModel.state recomposes the scaffold with the latest status.
    val uiState by viewModel.state.collectAsState()

    // Dismiss calls onBackPressed. A failure is written to viewModel.events as
    // PresetOverwriteResult.Failed, where any observer of events receives it. Import appends the
    // variant's file extension to the shown name, so fileName "clock" and extension "ext" pass
    // "clock.ext" to importPreset.
    PresetImportUIScaffold(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onEvent = {
            when (it) {
                is PresetImportAction.OnImportDismissed -> onBackPressed()
                is PresetImportAction.OnImportFailed -> viewModel.events.value = PresetOverwriteResult.Failed(it.throwable)
                is PresetImportAction.OnImportPressed -> viewModel.importPreset(
                    uri = it.uri,
                    fileName = "${it.fileName}.${it.presetVariant.fileExtension}",
                    presetVariant = it.presetVariant
                )

            }
        })
}

/**
 * Takes only state and a callback, so the previews can render it without a view model.
 */
@Composable
fun PresetImportUIScaffold(
    uiState: PresetImportUiState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (PresetImportAction) -> Unit,
) {

    // The Scaffold below has a transparent background, so this checker pattern shows through
    // behind the whole screen.
    CheckerPatternBox(
        modifier = Modifier.fillMaxSize()
    ) {
        // The content lambda picks a view by status. Idle shows the loading view. Ready shows the
        // detail view or the loading view. Failed sends OnImportFailed through onEvent. Any other
        // status renders nothing.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            scaffoldState = scaffoldState,
            topBar = { PresetImportUITopBar(onEvent) },
            snackbarHost = { SnackbarHost(it) },
            backgroundColor = Color.Transparent
        ) { padding ->
            when (val status = uiState.status) {
                is PresetImportStatus.Idle -> PresetImportUILoadingScreen()
                is PresetImportStatus.Ready -> {
                    // Ready can arrive before its info or thumbnail is set, so both must be
                    // non-null before the detail view is shown. The display name is whatever
                    // getFileName returns for the URI path, with the text from its last dot onward
                    // removed. If the path or that result is null, the name is "Unknown".
                    if (status.presetInfo != null && status.thumbnail != null) {
                        PresetImportUIMainScreen(
                            modifier = Modifier.padding(padding),
                            uri = status.uri,
                            fileName = status.uri.path?.getFileName()?.substringBeforeLast('.') ?: "Unknown",
                            presetVariant = status.variant,
                            presetInfo = status.presetInfo,
                            thumbnail = status.thumbnail,
                            onEvent = onEvent
                        )
                    } else {
                        // Ready but still missing info or thumbnail looks the same as Idle to the
                        // user.
                        PresetImportUILoadingScreen()
                    }
                }
                is PresetImportStatus.Failed -> onEvent(PresetImportAction.OnImportFailed(status.throwable))
                else -> {}
            }
        }
    }


}

/**
 * Centres a loading label above a progress spinner across the full available area.
 */
@Composable
fun PresetImportUILoadingScreen() {
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.action_loading),
                style = AppTheme.typography.body,
                color = AppTheme.colors.onSurface
            )
            // Puts an 8dp gap between the label and the spinner.
            Spacer(modifier = Modifier.size(8.dp))
            CircularProgressIndicator(
                modifier = Modifier,
                color = AppTheme.colors.primary
            )
        }
    }
}

/**
 * Lays out a fixed 250dp thumbnail header, then a surface panel that fills the remaining height.
 * The panel holds scrollable metadata and, below it, the Import button, which stays fixed at the
 * bottom.
 */
@Composable
fun PresetImportUIMainScreen(
    modifier: Modifier = Modifier,
    uri: Uri,
    fileName: String,
    presetVariant: PresetVariant,
    presetInfo: PresetInfo,
    thumbnail: Painter,
    onEvent: (PresetImportAction) -> Unit,
) {
    Column(modifier = modifier.fillMaxSize()) {
        // Starts as Size.Zero and is set after layout by onGloballyPositioned. That write
        // recomposes the box, so the scale below is computed again from the measured size.
        var boxSize by remember { mutableStateOf(Size.Zero) }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(250.dp)
                .onGloballyPositioned { coordinates ->
                    boxSize = coordinates.size.toSize()
                },
            contentAlignment = Alignment.Center
        ) {
            // Fit the thumbnail into the measured box, keeping 32dp of room on each side
            val padding = 32.dp.dpToPx() * 2
            // Takes the smaller of the width and height ratios, so the whole thumbnail fits inside
            // the padded box. For example, a 1000x700px box, 200px of total padding and a 200x200
            // thumbnail give min(800/200, 500/200) = 2.5.
            val scale = min(
                (boxSize.width - padding) / thumbnail.intrinsicSize.width,
                (boxSize.height - padding) / thumbnail.intrinsicSize.height
            )
            // ContentScale.None draws the painter at its intrinsic size, and Modifier.scale then
            // enlarges only the drawing. The layout size stays the same, so the centred alignment
            // still applies.
            Image(
                painter = thumbnail,
                contentDescription = "Preset Thumbnail",
                modifier = Modifier.scale(scale),
                alignment = Alignment.Center,
                contentScale = ContentScale.None
            )
        }
        // weight(1f) gives this panel all the height left under the 250dp header.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .background(AppTheme.colors.surface)
                .padding(
                    horizontal = AppTheme.dims.activityHorizontalPadding,
                    vertical = AppTheme.dims.contentPadding
                )
        ) {
            // This inner weighted column scrolls on its own, so long text never pushes the Import
            // button off screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                // Shows the display name from the URI, not presetInfo.title, which is listed
                // separately below.
                Text(
                    text = fileName,
                    style = AppTheme.typography.title,
                    color = AppTheme.colors.onSurface
                )
                Divider(modifier = Modifier.padding(vertical = 8.dp))
                PresetImportUIInfoEntry(
                    title = stringResource(R.string.export_edit_title),
                    value = presetInfo.title
                )
                // An empty description is skipped entirely. An empty author also skips the divider
                // placed before it.
                if (presetInfo.description.isNotEmpty()) {
                    PresetImportUIInfoEntry(
                        title = stringResource(R.string.export_edit_description),
                        value = presetInfo.description
                    )
                }
                if (presetInfo.author.isNotEmpty()) {
                    Divider(modifier = Modifier.padding(vertical = 8.dp))
                    PresetImportUIInfoEntry(
                        title = stringResource(R.string.export_edit_author_section),
                        value = presetInfo.author
                    )
                }
                Divider(modifier = Modifier.padding(vertical = 8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The variant's enum name is lowercased and passed to capitalizeFirst for
                    // display.
                    Text(
                        text = presetVariant.name.lowercase().capitalizeFirst(),
                        style = AppTheme.typography.title
                    )
                    // The lock icon appears only for locked presets, in a row weighted to half the
                    // remaining width.
                    if (presetInfo.isLocked) {
                        Row(
                            modifier = Modifier.weight(0.5f),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Spacer(modifier = Modifier.size(8.dp))
                            Icon(
                                painter = painterResource(R.drawable.ic_lock),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(22.dp)
                                    .padding(1.dp),
                                tint = AppTheme.colors.onSurface
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Size is written as width then height, for example width 4 and height 2 show
                    // "4x2".
                    PresetImportUIInfoEntry(
                        modifier = Modifier.weight(0.5f),
                        title = stringResource(R.string.editor_settings_size),
                        value = "${presetInfo.width}x${presetInfo.height}"
                    )
                    // Screen counts appear only when either axis is above 1, for example xScreens
                    // 3 and yScreens 1 show "3x1". Only the wallpaper variant gets a label here;
                    // other variants get an empty title.
                    if (presetInfo.xScreens > 1 || presetInfo.yScreens > 1) {
                        PresetImportUIInfoEntry(
                            modifier = Modifier.weight(0.5f),
                            title = if (presetVariant == PresetVariant.wallpaperVariant)
                                stringResource(R.string.dialog_screeen_count) else "",
                            value = "${presetInfo.xScreens}x${presetInfo.yScreens}"
                        )
                    }
                }
            }
            Box(modifier = Modifier.fillMaxWidth()) {
                // Sends the URI, the display name without its extension, and the variant.
                // PresetImportUI adds the extension before it calls importPreset.
                AppButton(
                    onClick = {
                        onEvent(PresetImportAction.OnImportPressed(uri, fileName, presetVariant))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = tintedButtonColors()
                ) {
                    Text(text = "Import")
                }
            }
        }
    }
}

/**
 * Shows a titled value inside a borderless HeaderBox, with the value in caption style.
 */
@Composable
private fun PresetImportUIInfoEntry(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
) {
    HeaderBox(title, modifier, showBorder = false) {
        Text(
            text = value,
            style = AppTheme.typography.caption,
            color = AppTheme.colors.onSurface
        )
    }
}

/**
 * A transparent bar with no elevation whose only control is a close button that sends
 * OnImportDismissed.
 */
@Composable
private fun PresetImportUITopBar(
    onEvent: (PresetImportAction) -> Unit,
) {
    TopAppBar(
        title = {},
        modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 20.dp, bottom = 4.dp),
        navigationIcon = {
            AppToolbarButton(
                painterResource(R.drawable.ic_close),
                stringResource(android.R.string.cancel),
                { onEvent(PresetImportAction.OnImportDismissed) }
            )
        },
        actions = {},
        backgroundColor = Color.Transparent,
        elevation = 0.dp
    )
}

/**
 * Previews the detail view in night mode with a built PresetInfo and a random 200x200 thumbnail.
 */
@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI Preset Import Read", uiMode = UI_MODE_NIGHT_YES)
fun PreviewHomeScreen() {
    // Keeps the state in remember so the reducer's result would survive recomposition.
    var uiState: PresetImportUiState by remember { mutableStateOf(PresetImportUiState()) }

    KustomTheme {
        // The builder sets locked true, width 3 and rows 2. This shows the lock icon and exercises
        // the optional description and author entries.
        PresetImportUIScaffold(
            uiState = uiState.copy(
                status = PresetImportStatus.Ready(
                    uri = Uri.parse("content://provider.example/preset/123.komp"),
                    presetInfo = PresetInfo.Builder()
                        .title("Preview")
                        .description("A long description for this very nice test")
                        .author("Example Studio")
                        .width(3)
                        .isLocked(true)
                        .rows(2)
                        .build(),
                    thumbnail = randomPainter(Size(200f, 200f))
                )
            ),
            onEvent = {
                uiState = reduceUiState(uiState, it)
            }
        )
    }
}

/**
 * Previews the loading view by forcing the Idle status over the default state.
 */
@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI Preset Import Loading", uiMode = UI_MODE_NIGHT_YES)
fun PreviewLoadingScreen() {
    var uiState: PresetImportUiState by remember { mutableStateOf(PresetImportUiState()) }

    KustomTheme {
        PresetImportUIScaffold(
            uiState = uiState.copy(status = PresetImportStatus.Idle),
            onEvent = {
                uiState = reduceUiState(uiState, it)
            }
        )
    }
}

/**
 * Returns the state unchanged, so actions raised in the previews have no visible effect.
 */
private fun reduceUiState(uiState: PresetImportUiState, event: PresetImportAction): PresetImportUiState {
    return uiState
}
