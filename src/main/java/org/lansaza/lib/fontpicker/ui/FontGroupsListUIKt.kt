/*
 * Builds the font picker screen in Jetpack Compose: a searchable, filterable list of font families
 * that slides over to a per-family variant list, plus a modal bottom sheet for choosing one option
 * in a filter group. FontGroupsListUI collects the view model's uiState and turns every
 * FontPickerEvent from the stateless composables below into a view model call. State flows down
 * through FontGroupsListUIScaffold, which owns the sheet's open group id, the hoisted list scroll
 * state and the snackbar loop for queued errors. Events flow back up through the single handler
 * lambda. The @Preview functions render the pieces against FontRepository.defaultFonts and a
 * NotImplementedFontProvider.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lansaza.lib.fontpicker.R
import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.data.FontRepository
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontPickerFilter
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.fontpicker.provider.NotImplementedFontProvider
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.SearchBox

/**
 * Stateful entry point. It reads uiState from the view model through collectAsState, so each new
 * state recomposes the screen. It passes the view model's fontProvider down and maps each
 * FontPickerEvent to a view model call or to one of the two host callbacks. Because the when
 * covers every event subtype with no else branch, a new FontPickerEvent subtype will need a branch
 * added here.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun FontGroupsListUI(
    viewModel: FontPickerViewModel,
    scope: CoroutineScope = rememberCoroutineScope(),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden
    ),
    onBackPressed: () -> Unit,
    onImportFont: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    FontGroupsListUIScaffold(
        scope = scope,
        uiState = uiState,
        scaffoldState = scaffoldState,
        bottomSheetState = bottomSheetState,
        fontFamilyProvider = viewModel.fontProvider,
        fontGroupsListUIEventHandler = { uiEvent ->
            when (uiEvent) {
                is FontPickerEvent.OnErrorDismiss -> {
                    viewModel.dismissError(uiEvent.errorId)
                }

                is FontPickerEvent.OnFontGroupSelected -> {
                    viewModel.selectFontGroup(uiEvent.fontGroupId)
                }

                is FontPickerEvent.OnBackPressed -> {
                    // Back works in two levels. While a family's variant list is open, back clears
                    // the selection, which returns to the family list. Only with no selection does
                    // the host's onBackPressed run. The top bar arrow and the arrow inside the
                    // variant list both arrive here.
                    if (uiState.fontGroupSelection != null) {
                        viewModel.selectFontGroup(null)
                    } else {
                        onBackPressed()
                    }
                }

                is FontPickerEvent.OnImportFont -> {
                    onImportFont()
                }

                is FontPickerEvent.OnFilterSelected -> {
                    viewModel.setFilter(
                        filterGroupId = uiEvent.filterGroupId,
                        filterId = uiEvent.filterId
                    )
                }

                is FontPickerEvent.OnSearchTextChanged -> {
                    viewModel.updateSearchText(uiEvent.text)
                }

                is FontPickerEvent.OnFontVariantSelected -> {
                    // Picking a single variant starts its download through the view model;
                    // family-level selection (OnFontGroupSelected) only opens the variant list.
                    viewModel.downloadFontVariant(uiEvent.fontGroup, uiEvent.fontGroupVariant)
                }
            }
        }
    )
}

/**
 * Stateless screen body, driven only by uiState and the event handler, which is why the previews
 * can call it directly. It wraps a Scaffold in a ModalBottomSheetLayout. It keeps local UI state
 * for which filter group the sheet shows, and it shows the first queued error message as a
 * snackbar.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun FontGroupsListUIScaffold(
    scope: CoroutineScope = rememberCoroutineScope(),
    uiState: FontPickerUiState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden
    ),
    fontFamilyProvider: FontProvider = NotImplementedFontProvider(),
    fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit
) {
    // Hoisted here and passed down to FontGroupsUIList. The family list's scroll position
    // therefore survives while AnimatedVisibility removes that list during a trip into a family's
    // variants and back.
    val scrollState = rememberLazyListState()
    // Id of the filter group the sheet renders. It stays null until the first sheet is opened, and
    // closing the sheet does not reset it, so the sheet keeps its content while the hide animation
    // runs.
    var currentBottomSheetFilterGroupId by remember { mutableStateOf<String?>(null) }
    val bottomSheetEventHandler: (FilterSheetEvent) -> Unit = { event ->
        when (event) {
            is FilterSheetEvent.OnCloseFilterSheet -> {
                // hide() suspends until the sheet's hide animation finishes, so the chosen filter
                // is reported to the view model only after the sheet is gone. If either id is
                // null, the sheet closes without changing any filter.
                scope.launch {
                    bottomSheetState.hide()
                    val filterGroupId = event.selectedFilterGroupId
                    val filterId = event.selectedFilterId
                    if (filterGroupId != null && filterId != null) {
                        fontGroupsListUIEventHandler(
                            FontPickerEvent.OnFilterSelected(filterGroupId, filterId)
                        )
                    }
                }
            }

            is FilterSheetEvent.OnOpenFilterSheet -> {
                // The group id is set before show() so the sheet already has that group's options
                // when it animates in; the reverse order would briefly show the placeholder or the
                // previously opened group.
                scope.launch {
                    currentBottomSheetFilterGroupId = event.filterGroupId
                    bottomSheetState.show()
                }
            }
        }
    }

    // The sheet layout sits outside the Scaffold so the sheet overlays the top bar and all
    // content, not just the content slot.
    ModalBottomSheetLayout(
        sheetContent = {
            currentBottomSheetFilterGroupId?.let {
                FontGroupsUIFilterBottomSheet(
                    uiState,
                    it
                ) { event -> bottomSheetEventHandler(event) }
            } ?: run {
                // Placeholder while no filter group is selected
                Box(modifier = Modifier.defaultMinSize(minHeight = 1.dp))
            }
        },
        sheetState = bottomSheetState,
        sheetShape = AppTheme.shapes.medium,
        sheetBackgroundColor = AppTheme.colors.surface
    ) {
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                FontGroupsListUITopBar(fontGroupsListUIEventHandler)
            },
            snackbarHost = {
                SnackbarHost(it)
            },
            content = { _ ->
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Search box and filter boxes. Tapping a filter box goes to
                    // bottomSheetEventHandler to open the sheet; typed text is forwarded as
                    // OnSearchTextChanged on every change.
                    FontGroupsListUIFilters(
                        uiState,
                        Modifier,
                        bottomSheetEventHandler
                    ) { query ->
                        fontGroupsListUIEventHandler.invoke(FontPickerEvent.OnSearchTextChanged(query))
                    }
                    // The list shows filteredFontGroups rather than the full fontGroups, so search
                    // text and filters decide what appears, and an empty result shows the
                    // no-results text.
                    FontGroupsListUIErrorAndContent(
                        sampleText = uiState.sampleText,
                        fontGroups = uiState.filteredFontGroups,
                        fontGroupSelection = uiState.fontGroupSelection,
                        fontGroupsListUIEventHandler = fontGroupsListUIEventHandler,
                        fontFamilyProvider = fontFamilyProvider,
                        modifier = Modifier.fillMaxWidth(),
                        scrollState = scrollState
                    )
                }
            }
        )
    }

    // Check if any errors have come in and show a snack bar
    if (uiState.errorMessages.isNotEmpty()) {
        // Only the head of the queue is shown at a time. remember(uiState) re-reads it whenever a
        // new state object arrives. After the snackbar, OnErrorDismiss goes to
        // viewModel.dismissError with that id, and a later state with a different head shows the
        // next message.
        val errorMessage = remember(uiState) { uiState.errorMessages[0] }
        // Resolves the message to display text using the current Android context.
        val errorMessageText = errorMessage.toText(LocalContext.current)

        // Keyed on the message text, message id and scaffold state: a new message cancels the
        // running effect and starts a fresh snackbar, even when its text matches the previous one.
        LaunchedEffect(
            errorMessageText,
            errorMessage.id,
            scaffoldState
        ) {
            // show snack bar as a suspend fun
            scaffoldState.snackbarHostState.showSnackbar(errorMessageText)

            // once the message is shown, report it as shown
            fontGroupsListUIEventHandler.invoke(FontPickerEvent.OnErrorDismiss(errorMessage.id))
        }
    }
}

/**
 * Top app bar with a back arrow and an add action; both only emit events (OnBackPressed,
 * OnImportFont), leaving navigation and import to FontGroupsListUI. The transparent background and
 * zero elevation let the screen background show through.
 */
@Composable
internal fun FontGroupsListUITopBar(
    fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit
) {
    TopAppBar(
        title = { Text(text = stringResource(id = R.string.font_picker)) },
        modifier = Modifier.padding(4.dp),
        navigationIcon = {
            IconButton(onClick = { fontGroupsListUIEventHandler(FontPickerEvent.OnBackPressed()) }) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_back),
                    contentDescription = ""
                )
            }
        },
        actions = {
            IconButton(onClick = { fontGroupsListUIEventHandler(FontPickerEvent.OnImportFont()) }) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_add),
                    contentDescription = ""
                )
            }

        },
        backgroundColor = Color.Transparent,
        elevation = 0.dp
    )
}

/**
 * Search box above one equal-width FilterBox per filter group. Each box shows the group title and
 * the name of its currently selected filter, and tapping it asks the sheet to open for that group.
 */
@Composable
private fun FontGroupsListUIFilters(
    uiState: FontPickerUiState,
    modifier: Modifier = Modifier,
    fontGroupsListUIBottomSheetEventHandler: (FilterSheetEvent) -> Unit,
    onSearchTextChanged: (String) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SearchBox(
            modifier = Modifier.padding(
                vertical = AppTheme.dims.small
            ),
            value = uiState.searchText,
            onValueChange = { onSearchTextChanged(it) }
        )
        Row(
            modifier = Modifier.padding(
                top = AppTheme.dims.small,
                bottom = AppTheme.dims.medium
            ),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.small)
        ) {
            // Each box gets weight 1/size, e.g. three groups give 1/3 each, so the row splits
            // evenly. With no groups the loop never runs, so the division is never evaluated.
            uiState.fontFilterGroups.forEach { group ->
                val filter = group.findFilter(uiState.fontFilterSelection[group.id])
                // A box is highlighted only when its group is flagged isDisplayedOnly and the
                // chosen filter is not the group's default; other groups always draw the
                // divider-colored border.
                FontGroupsUIFilterBox(
                    modifier = Modifier.weight(1.0f / uiState.fontFilterGroups.size),
                    title = stringResource(id = group.titleResId),
                    value = stringResource(id = filter.nameResId),
                    active = group.isDisplayedOnly && !filter.isDefault,
                    onClick = {
                        fontGroupsListUIBottomSheetEventHandler(
                            FilterSheetEvent.OnOpenFilterSheet(filterGroupId = group.id)
                        )
                    }
                )
            }
        }
    }
}

/**
 * Sheet content for a single filter group: its title and one radio row per filter. If no group in
 * uiState has the given id, nothing is drawn.
 */
@Composable
fun FontGroupsUIFilterBottomSheet(
    uiState: FontPickerUiState,
    filterGroupId: String,
    fontGroupsListUIBottomSheetEventHandler: (FilterSheetEvent) -> Unit
) {
    val group = uiState.fontFilterGroups.find { it.id == filterGroupId }
    if (group != null) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppTheme.dims.large),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = group.titleResId),
                style = AppTheme.typography.subtitle2
            )
            group.filters.forEach { filter ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A tap both picks the filter and closes the sheet in one event; the
                            // scaffold's handler hides the sheet first and then reports
                            // OnFilterSelected.
                            fontGroupsListUIBottomSheetEventHandler.invoke(
                                FilterSheetEvent.OnCloseFilterSheet(
                                    filterGroupId, filter.id
                                )
                            )
                        }
                        .padding(vertical = AppTheme.dims.medium)
                ) {
                    // With no entry for this group in fontFilterSelection, the filter marked
                    // isDefault shows as checked. Otherwise only the filter whose id equals the
                    // stored id is checked, e.g. a stored recent-sort id checks only that row.
                    val checked = uiState.fontFilterSelection[filterGroupId].let {
                        if (it == null) {
                            filter.isDefault
                        } else {
                            it == filter.id
                        }
                    }
                    // onClick is null so the radio button takes no taps of its own; the whole
                    // row's clickable handles selection.
                    RadioButton(selected = checked, onClick = null)
                    Text(
                        text = stringResource(id = filter.nameResId),
                        modifier = Modifier
                            .weight(1.0f)
                            .padding(start = AppTheme.dims.medium),
                        color = AppTheme.colors.text,
                        style = AppTheme.typography.label
                    )
                }
            }
        }
    }
}

/**
 * Chooses between the no-results message and a card that animates between two views. The family
 * list slides up and out while the variant list slides in from below when a family is selected,
 * and the reverse happens on back. Both directions use the same 500 ms tweens.
 */
@ExperimentalAnimationApi
@Composable
private fun FontGroupsListUIErrorAndContent(
    sampleText: String,
    fontGroups: List<FontGroup>,
    fontGroupSelection: FontGroup?,
    fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit,
    fontFamilyProvider: FontProvider,
    modifier: Modifier = Modifier,
    scrollState: LazyListState
) {
    if (fontGroups.isNotEmpty()) {
        // Remembers the last non-null selection. After back clears fontGroupSelection, the variant
        // list keeps rendering that family during its exit animation instead of going blank. For
        // example, select family A and both values become A; press back and the selection is null,
        // but this stays A until a new family is chosen.
        var lastGroupSelection by remember { mutableStateOf(fontGroupSelection) }
        if (fontGroupSelection != null) {
            lastGroupSelection = fontGroupSelection
        }
        val animationSpeed = 500
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Card(
                modifier = Modifier.weight(1f),
                shape = AppTheme.shapes.medium
            ) {
                // Offset -it is the content's full height upward, so the family list leaves toward
                // the top; the variant block uses +it and enters from below.
                AnimatedVisibility(
                    visible = fontGroupSelection == null,
                    enter = slideInVertically(
                        initialOffsetY = { -it },
                        animationSpec = tween(animationSpeed, easing = LinearOutSlowInEasing)
                    ) + fadeIn(animationSpec = tween(animationSpeed)),
                    exit = slideOutVertically(
                        targetOffsetY = { -it },
                        animationSpec = tween(animationSpeed, easing = FastOutLinearInEasing)
                    ) + fadeOut(animationSpec = tween(animationSpeed))
                ) {
                    FontGroupsUIList(
                        sampleText = sampleText,
                        fontGroups = fontGroups,
                        fontFamilyProvider = fontFamilyProvider,
                        scrollState = scrollState,
                        fontGroupsListUIEventHandler = fontGroupsListUIEventHandler
                    )
                }

                AnimatedVisibility(
                    visible = fontGroupSelection != null,
                    enter = slideInVertically(
                        initialOffsetY = { it },
                        animationSpec = tween(animationSpeed, easing = LinearOutSlowInEasing)
                    ) + fadeIn(animationSpec = tween(animationSpeed)),
                    exit = slideOutVertically(
                        targetOffsetY = { it },
                        animationSpec = tween(animationSpeed, easing = FastOutLinearInEasing)
                    ) + fadeOut(animationSpec = tween(animationSpeed))
                ) {
                    // Null only if no family has been selected since this composable entered
                    // composition.
                    lastGroupSelection?.let {
                        FontGroupVariantsUIList(
                            sampleText = sampleText,
                            fontGroup = it,
                            fontFamilyProvider = fontFamilyProvider,
                            fontGroupsListUIEventHandler = fontGroupsListUIEventHandler
                        )
                    }
                }
            }
        }
    } else {
        // Shown whenever the filtered list is empty, regardless of the loading flag.
        Box(
            modifier = modifier.fillMaxHeight()
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = stringResource(id = R.string.error_no_results),
                style = AppTheme.typography.body1
            )
        }
    }
}

/**
 * Family list: an uppercase header, then a lazy list with one row per family showing its default
 * variant. A tap emits OnFontGroupSelected with the family's searchKey, which the view model uses
 * to open the variant list. The modifier parameter is applied to each row, not to the outer
 * Column.
 */
@Composable
internal fun FontGroupsUIList(
    sampleText: String = FontPickerUiState().sampleText,
    fontGroups: List<FontGroup>,
    fontFamilyProvider: FontProvider,
    modifier: Modifier = Modifier,
    scrollState: LazyListState = rememberLazyListState(),
    fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.font_families).uppercase(),
            modifier = Modifier
                .padding(AppTheme.dims.medium)
                .padding(top = 16.dp),
            style = AppTheme.typography.caption
        )
        // Bottom padding comes from the navigation bar insets, with applyTop false so only the
        // bottom and sides are padded. The last rows stay above the system navigation bar.
        LazyColumn(
            state = scrollState,
            contentPadding = rememberInsetsPaddingValues(
                insets = LocalWindowInsets.current.navigationBars,
                applyTop = false
            )
        ) {
            items(fontGroups) { fontGroup ->
                FontGroupsUIListItem(
                    modifier = modifier,
                    sampleText = sampleText,
                    family = fontGroup.family,
                    variantUrl = fontGroup.defaultVariant.uri,
                    variantName = fontGroup.defaultVariant.name,
                    variantCount = fontGroup.variantList.size,
                    fontFamilyProvider = fontFamilyProvider,
                    onItemClick = {
                        fontGroupsListUIEventHandler.invoke(
                            FontPickerEvent.OnFontGroupSelected(
                                fontGroup.searchKey
                            )
                        )
                    }
                )
            }
        }
    }
}

/**
 * One row for a family or for a single variant. It shows the family name, the sample text drawn in
 * the variant's own typeface, and either a variant count or the variant name. The trailing icon
 * and the whole row both call onItemClick.
 */
@Composable
fun FontGroupsUIListItem(
    modifier: Modifier,
    sampleText: String = FontPickerUiState().sampleText,
    family: String,
    variantUrl: String,
    variantName: String,
    variantCount: Int,
    fontFamilyProvider: FontProvider,
    onItemClick: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Null until the typeface loads, so the sample text first draws in the default font. It also
    // stays null if loadTypeface returns a failed Result, because getOrNull yields null.
    var fontFamily by remember {
        mutableStateOf<FontFamily?>(null)
    }
    // Keyed on variantUrl: when a recycled row gets a different URL, the effect is disposed and
    // restarted, which starts a fresh load for the new URL.
    DisposableEffect(variantUrl) {
        scope.launch {
            fontFamily = fontFamilyProvider.loadTypeface(variantUrl).getOrNull()?.let { FontFamily(it) }
        }
        onDispose {
            // On dispose, whether the URL changed or the row left composition, a preload of the
            // outgoing URL is launched on this row's coroutine scope.
            scope.launch {
                fontFamilyProvider.preload(variantUrl)
            }
        }
    }
    Row(
        modifier = modifier
            .clickable {
                onItemClick()
            }
            .fillMaxWidth()
            .padding(PaddingValues(horizontal = 0.dp, vertical = 0.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1.0f)
        ) {
            Text(
                text = family,
                color = AppTheme.colors.textHighlight,
                style = AppTheme.typography.subtitle1
            )
            Text(
                text = sampleText,
                fontFamily = fontFamily,
                style = AppTheme.typography.body2
            )
            Text(
                text = if (variantCount > 1) {
                    // For more than one variant this shows the localized label and the count, e.g.
                    // 4 variants give "<label>: 4". Otherwise it shows the variant name with its
                    // first character uppercased, e.g. "regular" becomes "Regular".
                    String.format(
                        "%s: %d",
                        stringResource(id = R.string.font_variants),
                        variantCount
                    )
                } else {
                    variantName.replaceFirstChar { it.uppercase() }
                },
                color = AppTheme.colors.accent,
                style = AppTheme.typography.overline
            )
        }

        IconButton(onClick = {
            onItemClick()
        }) {
            // Chevron rotated 180 degrees for families with several variants, since a tap opens
            // the variant list. The download icon is used for single variants, since a tap in the
            // variant list starts a download.
            if (variantCount > 1) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_chevron),
                    contentDescription = stringResource(id = R.string.font_variants),
                    modifier = Modifier.rotate(180f),
                    tint = AppTheme.colors.icon
                )
            } else {
                Icon(
                    painter = painterResource(id = R.drawable.ic_download),
                    contentDescription = stringResource(id = R.string.action_download),
                    tint = AppTheme.colors.accent
                )
            }
        }
    }
}

/**
 * Variant list for one family: a header row whose back arrow emits OnBackPressed, which
 * FontGroupsListUI turns into clearing the selection. Below it, each variant appears as its own
 * row.
 */
@Composable
internal fun FontGroupVariantsUIList(
    sampleText: String = FontPickerUiState().sampleText,
    fontGroup: FontGroup,
    fontFamilyProvider: FontProvider,
    modifier: Modifier = Modifier,
    fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit
) {
    Column(
        modifier = Modifier.padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row {
            IconButton(
                onClick = {
                    fontGroupsListUIEventHandler(FontPickerEvent.OnBackPressed())
                }
            ) {
                Icon(
                    painterResource(id = R.drawable.ic_arrow_back),
                    ""
                )
            }
            Text(
                text = stringResource(id = R.string.font_variants).uppercase(),
                modifier = Modifier
                    .padding(vertical = 16.dp),
                style = AppTheme.typography.caption
            )
        }

        LazyColumn(
            contentPadding = rememberInsetsPaddingValues(
                insets = LocalWindowInsets.current.navigationBars,
                applyTop = false
            )
        ) {
            // variantCount is fixed at 1 so every row shows that variant's name with a download
            // icon. A tap sends the family and variant to downloadFontVariant through
            // OnFontVariantSelected.
            items(fontGroup.variantList) { variant ->
                FontGroupsUIListItem(
                    modifier = modifier,
                    sampleText = sampleText,
                    family = fontGroup.family,
                    variantUrl = variant.uri,
                    variantName = variant.name,
                    variantCount = 1,
                    fontFamilyProvider = fontFamilyProvider,
                    onItemClick = {
                        fontGroupsListUIEventHandler(
                            FontPickerEvent.OnFontVariantSelected(fontGroup, variant)
                        )
                    }
                )
            }
        }
    }
}

/**
 * Bordered, clickable filter chip showing a title over the current value. clip comes before
 * clickable, so the ripple stays inside the small shape.
 */
@Composable
fun FontGroupsUIFilterBox(
    modifier: Modifier,
    title: String,
    value: String,
    active: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .clip(AppTheme.shapes.small)
            .background(
                color = Color.Transparent,
                shape = AppTheme.shapes.small
            )
            .border(
                width = 2.dp,
                color = if (active) {
                    AppTheme.colors.primary
                } else {
                    AppTheme.colors.divider
                },
                shape = AppTheme.shapes.small
            )
            .clickable {
                onClick()
            }
    ) {
        Column(
            modifier = Modifier
                .padding(
                    horizontal = AppTheme.dims.medium,
                    vertical = AppTheme.dims.small
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = AppTheme.colors.text,
                style = AppTheme.typography.body1
            )
            Text(
                text = value,
                color = AppTheme.colors.textHighlight,
                style = AppTheme.typography.overline
            )
        }
    }
}

/**
 * Previews the sheet for the last group in FontFilters.allFilters, with SORT_RECENT stored as its
 * selection, so that row renders checked.
 */
@Preview
@Composable
fun PreviewFontGroupsUIFilterBottomSheet() {
    AppTheme {
        FontGroupsUIFilterBottomSheet(
            FontPickerUiState(
                loading = false,
                fontGroupSelection = null,
                fontFilterSelection = mapOf(
                    FontFilters.allFilters.last().id to FontPickerFilter.SORT_RECENT.id
                ),
                errorMessages = emptyList(),
                filteredFontGroups = emptyList()
            ),
            FontFilters.allFilters.last().id,
            {}
        )
    }
}

@Preview
@Composable
fun PreviewFontGroupsUIFilterBox() {
    AppTheme {
        FontGroupsUIFilterBox(
            modifier = Modifier.fillMaxWidth(),
            title = "Filter",
            value = "Filter Value",
            onClick = {},
            active = false
        )
    }
}

/**
 * Previews the family list with the default fonts; NotImplementedFontProvider means the sample
 * text is not drawn in each family's own typeface here.
 */
@Preview
@Composable
fun PreviewFontGroupsUIList() {
    AppTheme {
        FontGroupsUIList(
            fontGroups = FontRepository.defaultFonts,
            modifier = Modifier.fillMaxWidth(),
            fontFamilyProvider = NotImplementedFontProvider(),
            scrollState = rememberLazyListState(),
            fontGroupsListUIEventHandler = {}
        )
    }
}

/**
 * Previews one row built from the first default family's default variant; the family's variant
 * count decides which label and icon appear.
 */
@Preview
@Composable
fun PreviewFontGroupsUIListItem() {
    val fontGroups = FontRepository.defaultFonts
    AppTheme {
        val fontGroup = fontGroups.first()
        val defaultVariant = fontGroup.defaultVariant
        FontGroupsUIListItem(
            modifier = Modifier,
            family = fontGroup.family,
            variantUrl = defaultVariant.uri,
            variantName = defaultVariant.name,
            variantCount = fontGroup.variantList.size,
            fontFamilyProvider = NotImplementedFontProvider(),
            onItemClick = {}
        )

    }
}

/**
 * Previews the variant list for the first default family with a no-op event handler.
 */
@Preview
@Composable
fun PreviewFontGroupsUIVariantList() {
    AppTheme {
        FontGroupVariantsUIList(
            modifier = Modifier.fillMaxWidth(),
            fontGroup = FontRepository.defaultFonts[0],
            fontFamilyProvider = NotImplementedFontProvider(),
            fontGroupsListUIEventHandler = {}
        )
    }
}

/**
 * Previews the scaffold with loading set and the remaining fields at their defaults; the list area
 * is decided only by filteredFontGroups, not by the loading flag.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Preview(showBackground = true)
@Composable
fun PreviewHomeScreenLoading() {
    AppTheme { FontGroupsListUIScaffold(uiState = FontPickerUiState(loading = true), fontGroupsListUIEventHandler = {}) }
}

/**
 * Previews the full screen with the default fonts as both the full and filtered lists, so every
 * family appears and no filter or search is applied.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Preview(showBackground = true)
@Composable
fun PreviewHomeScreen() {
    AppTheme {
        FontGroupsListUIScaffold(
            uiState = FontPickerUiState(fontGroups = FontRepository.defaultFonts, filteredFontGroups = FontRepository.defaultFonts),
            fontGroupsListUIEventHandler = {}
        )
    }
}
