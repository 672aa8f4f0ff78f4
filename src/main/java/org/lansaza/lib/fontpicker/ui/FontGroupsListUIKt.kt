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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.lansaza.lib.fontpicker.R
import org.lansaza.lib.fontpicker.data.FontsRepository
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupFilter
import org.lansaza.lib.fontpicker.model.FontPickerFilter
import org.lansaza.lib.fontpicker.provider.DefaultFontFamilyProvider
import org.lansaza.lib.fontpicker.provider.FontFamilyProvider
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.SearchBox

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
    val uiState by viewModel.uiStateFlow.collectAsState()
    FontGroupsListUIScaffold(
        scope = scope,
        uiState = uiState,
        scaffoldState = scaffoldState,
        bottomSheetState = bottomSheetState,
        fontFamilyProvider = viewModel.provider,
        fontGroupsListUIEventHandler = { uiEvent ->
            when (uiEvent) {
                is FontGroupsListEvent.ErrorShown -> {
                    viewModel.onErrorShown(uiEvent.errorId)
                }

                is FontGroupsListEvent.GroupClicked -> {
                    viewModel.selectGroup(uiEvent.group)
                }

                is FontGroupsListEvent.BackClicked -> {
                    // Back first leaves the variants pane by clearing the selection, and only
                    // closes the picker when no group is selected.
                    if (uiState.selectedGroup != null) {
                        viewModel.selectGroup(null)
                    } else {
                        onBackPressed()
                    }
                }

                is FontGroupsListEvent.ImportClicked -> {
                    onImportFont()
                }

                is FontGroupsListEvent.FilterSelected -> {
                    viewModel.filterSelected(
                        key = uiEvent.key,
                        filterId = uiEvent.filterId
                    )
                }

                is FontGroupsListEvent.QueryChanged -> {
                    viewModel.query(uiEvent.value)
                }

                is FontGroupsListEvent.VariantSelected -> {
                    viewModel.selectVariant(uiEvent.group, uiEvent.variant)
                }
            }
        }
    )
}

@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun FontGroupsListUIScaffold(
    scope: CoroutineScope = rememberCoroutineScope(),
    uiState: FontGroupsListUIState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden
    ),
    fontFamilyProvider: FontFamilyProvider = DefaultFontFamilyProvider(),
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit
) {
    val scrollState = rememberLazyListState()
    var currentBottomSheetFilterGroupId by remember { mutableStateOf<String?>(null) }
    val bottomSheetEventHandler: (BottomSheetEvent) -> Unit = { event ->
        when (event) {
            is BottomSheetEvent.Select -> {
                // The sheet is hidden before the filter is applied, so the list updates after the
                // sheet has closed rather than under it.
                scope.launch {
                    bottomSheetState.hide()
                    fontGroupsListUIEventHandler(
                        FontGroupsListEvent.FilterSelected(
                            key = event.groupId,
                            filterId = event.filterId
                        )
                    )
                }
            }

            is BottomSheetEvent.Open -> {
                scope.launch {
                    // The group id is set before show() so the sheet content is already built for
                    // the right group when it slides up.
                    currentBottomSheetFilterGroupId = event.groupId
                    bottomSheetState.show()
                }
            }
        }
    }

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
                    FontGroupsListUIFilters(
                        uiState,
                        Modifier,
                        bottomSheetEventHandler
                    ) { query ->
                        fontGroupsListUIEventHandler.invoke(FontGroupsListEvent.QueryChanged(query))
                    }
                    FontGroupsListUIErrorAndContent(
                        fontGroups = uiState.filteredGroups,
                        fontGroupSelection = uiState.selectedGroup,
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
        // Keyed on the whole state, so the head of the queue is re-read whenever the state object
        // changes; only the first message is shown at a time and the next one surfaces after
        // ErrorShown removes this one.
        val errorMessage = remember(uiState) { uiState.errorMessages[0] }
        val errorMessageText = stringResource(errorMessage.message)

        // Keyed on the message text and scaffold state: a new text cancels the running effect and
        // starts a fresh snackbar, while an identical text shown twice in a row does not restart
        // it.
        LaunchedEffect(
            errorMessageText,
            scaffoldState
        ) {
            // show snack bar as a suspend fun
            scaffoldState.snackbarHostState.showSnackbar(errorMessageText)

            // once the message is shown, report it as shown
            fontGroupsListUIEventHandler.invoke(FontGroupsListEvent.ErrorShown(errorMessage.id))
        }
    }
}

@Composable
private fun FontGroupsListUITopBar(
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit
) {
    TopAppBar(
        title = { Text(text = stringResource(id = R.string.font_picker)) },
        modifier = Modifier.padding(4.dp),
        navigationIcon = {
            IconButton(onClick = { fontGroupsListUIEventHandler(FontGroupsListEvent.BackClicked()) }) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_back),
                    contentDescription = ""
                )
            }
        },
        actions = {
            IconButton(onClick = { fontGroupsListUIEventHandler(FontGroupsListEvent.ImportClicked()) }) {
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

@Composable
private fun FontGroupsListUIFilters(
    uiState: FontGroupsListUIState,
    modifier: Modifier = Modifier,
    fontGroupsListUIBottomSheetEventHandler: (BottomSheetEvent) -> Unit,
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
            uiState.filterGroups.forEach { group ->
                val filter = group.selected(uiState.selectedFilters[group.key])
                FontGroupsUIFilterBox(
                    modifier = Modifier.weight(1.0f / uiState.filterGroups.size),
                    title = stringResource(id = group.nameRes),
                    value = stringResource(id = filter.nameResource),
                    active = group.isDefault && !filter.isDefault,
                    onClick = {
                        fontGroupsListUIBottomSheetEventHandler(
                            BottomSheetEvent.Open(groupId = group.key)
                        )
                    }
                )
            }
        }
    }
}

@Composable
fun FontGroupsUIFilterBottomSheet(
    uiState: FontGroupsListUIState,
    filterGroupId: String,
    fontGroupsListUIBottomSheetEventHandler: (BottomSheetEvent) -> Unit
) {
    // A group id with no matching filter group leaves the sheet empty instead of failing.
    val group = uiState.filterGroups.find { it.key == filterGroupId }
    if (group != null) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppTheme.dims.large),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = group.nameRes),
                style = AppTheme.typography.subtitle2
            )
            group.filters.forEach { filter ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            fontGroupsListUIBottomSheetEventHandler.invoke(
                                BottomSheetEvent.Select(
                                    filterGroupId, filter.id
                                )
                            )
                        }
                        .padding(vertical = AppTheme.dims.medium)
                ) {
                    // With no stored choice for this group, the filter marked default shows as
                    // checked; otherwise only the stored id is checked.
                    val checked = uiState.selectedFilters[filterGroupId].let {
                        if (it == null) {
                            filter.isDefault
                        } else {
                            it == filter.id
                        }
                    }
                    // onClick is null because the whole row is clickable; a separate handler would
                    // split taps between radio and row.
                    RadioButton(selected = checked, onClick = null)
                    Text(
                        text = stringResource(id = filter.nameResource),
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

@ExperimentalAnimationApi
@Composable
private fun FontGroupsListUIErrorAndContent(
    fontGroups: List<FontGroup>,
    fontGroupSelection: FontGroup?,
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
    fontFamilyProvider: FontFamilyProvider,
    modifier: Modifier = Modifier,
    scrollState: LazyListState
) {
    // An empty list, whether from filtering or from a failed load, shows the no-results text
    // instead of the panes.
    if (fontGroups.isNotEmpty()) {
        // Keeps the last non-null selection so the variants pane still has a group to draw while
        // its exit animation runs after the selection is cleared; reading fontGroupSelection
        // directly would blank the pane mid-slide.
        var lastGroupSelection by remember { mutableStateOf(fontGroupSelection) }
        if (fontGroupSelection != null) {
            // Only non-null values overwrite it, so clearing the selection leaves the previous
            // group in place until a new one is picked.
            lastGroupSelection = fontGroupSelection
        }
        // Duration in milliseconds for every slide and fade in both panes.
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
                // The group list slides up and out when a group is selected and back down when the
                // selection clears; the variants pane below uses the opposite offset so the two
                // move as one.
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
                    // The LazyListState is hoisted to the scaffold so the scroll position survives
                    // while this pane is hidden and recomposed.
                    FontGroupsUIList(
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
                    lastGroupSelection?.let {
                        FontGroupVariantsUIList(
                            fontGroup = it,
                            fontFamilyProvider = fontFamilyProvider,
                            fontGroupsListUIEventHandler = fontGroupsListUIEventHandler
                        )
                    }
                }
            }
        }
    } else {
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

@Composable
private fun FontGroupsUIList(
    fontGroups: List<FontGroup>,
    fontFamilyProvider: FontFamilyProvider,
    modifier: Modifier = Modifier,
    scrollState: LazyListState = rememberLazyListState(),
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit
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
                    family = fontGroup.family,
                    variantUrl = fontGroup.defaultVariant.url,
                    variantName = fontGroup.defaultVariant.name,
                    variantCount = fontGroup.variantList.size,
                    fontFamilyProvider = fontFamilyProvider,
                    onItemClick = {
                        fontGroupsListUIEventHandler.invoke(
                            FontGroupsListEvent.GroupClicked(
                                fontGroup
                            )
                        )
                    }
                )
            }
        }
    }
}

@Composable
fun FontGroupsUIListItem(
    modifier: Modifier,
    family: String,
    variantUrl: String,
    variantName: String,
    variantCount: Int,
    fontFamilyProvider: FontFamilyProvider,
    onItemClick: () -> Unit
) {
    val scope = rememberCoroutineScope()
    var fontFamily by remember {
        mutableStateOf<FontFamily?>(null)
    }
    // Keyed on the URL: when a recycled row gets a new variant, the old font is released and the
    // new one loaded. Each load is paired with exactly one release.
    DisposableEffect(variantUrl) {
        scope.launch {
            // fontFamily stays null until loading finishes, so the sample line renders in the
            // default font first.
            fontFamily = fontFamilyProvider.load(variantUrl)
        }
        onDispose {
            // Release is launched in the composable's own scope; if that scope is already
            // cancelled when the row leaves composition, this launch may never run.
            scope.launch {
                fontFamilyProvider.release(variantUrl)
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
                text = "A brown quick fox jumps over the lazy dog",
                fontFamily = fontFamily,
                style = AppTheme.typography.body2
            )
            Text(
                text = if (variantCount > 1) {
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
            // Rows with several variants show a chevron that opens the variants pane;
            // single-variant rows show a download action.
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

@Composable
private fun FontGroupVariantsUIList(
    fontGroup: FontGroup,
    fontFamilyProvider: FontFamilyProvider,
    modifier: Modifier = Modifier,
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit
) {
    Column(
        modifier = Modifier.padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row {
            IconButton(
                onClick = {
                    fontGroupsListUIEventHandler(FontGroupsListEvent.BackClicked())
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
            items(fontGroup.variantList) { variant ->
                FontGroupsUIListItem(
                    modifier = modifier,
                    family = fontGroup.family,
                    variantUrl = variant.url,
                    variantName = variant.name,
                    variantCount = 1,
                    fontFamilyProvider = fontFamilyProvider,
                    onItemClick = {
                        fontGroupsListUIEventHandler(
                            FontGroupsListEvent.VariantSelected(fontGroup, variant)
                        )
                    }
                )
            }
        }
    }
}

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

@Preview
@Composable
fun PreviewFontGroupsUIFilterBottomSheet() {
    AppTheme {
        FontGroupsUIFilterBottomSheet(
            FontGroupsListUIState(
                isLoading = false,
                isDownloading = false,
                selectedGroup = null,
                downloadedFont = null,
                searchText = null,
                populatedFilterGroups = mapOf(
                    FontPickerFilter.SORT to FontPickerFilter.SORT.default
                ),
                selectedFilters = mapOf(
                    FontPickerFilter.SORT.name to FontGroupFilter.SORT_BY_DATE.name
                ),
                errorMessages = emptyList(),
                filteredGroups = emptyList()
            ),
            FontPickerFilter.SORT.name,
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

@Preview
@Composable
fun PreviewFontGroupsUIList() {
    AppTheme {
        FontGroupsUIList(
            fontGroups = runBlocking {
                FontsRepository.loadFontGroups(
                    filterBySubset = FontGroupFilter.SUBSET_LATIN.name,
                    filterByCategory = FontGroupFilter.CATEGORY_ALL.name,
                )
            },
            modifier = Modifier.fillMaxWidth(),
            fontFamilyProvider = DefaultFontFamilyProvider(),
            scrollState = rememberLazyListState(),
            fontGroupsListUIEventHandler = {}
        )
    }
}

@Preview
@Composable
fun PreviewFontGroupsUIListItem() {
    val fontGroups = runBlocking { FontsRepository.loadFontGroups() }
    AppTheme {
        // first() throws if the repository returns no groups.
        val fontGroup = fontGroups.first()
        val defaultVariant = fontGroup.defaultVariant
        FontGroupsUIListItem(
            modifier = Modifier,
            family = fontGroup.family,
            variantUrl = defaultVariant.url,
            variantName = defaultVariant.name,
            variantCount = fontGroup.variantList.size,
            fontFamilyProvider = DefaultFontFamilyProvider(),
            onItemClick = {}
        )

    }
}

@Preview
@Composable
fun PreviewFontGroupsUIVariantList() {
    AppTheme {
        FontGroupVariantsUIList(
            modifier = Modifier.fillMaxWidth(),
            fontGroup = runBlocking { FontsRepository.loadFontGroups()[0] },
            fontFamilyProvider = DefaultFontFamilyProvider(),
            fontGroupsListUIEventHandler = {}
        )
    }
}

@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Preview(showBackground = true)
@Composable
fun PreviewHomeScreenLoading() {
    // The boolean argument distinguishes this loading preview from the loaded one below.
    AppTheme { FontGroupsListUI(FontPickerViewModel(DefaultFontFamilyProvider(), false), onBackPressed = {}, onImportFont = {}) }
}

@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Preview(showBackground = true)
@Composable
fun PreviewHomeScreen() {
    AppTheme { FontGroupsListUI(FontPickerViewModel(DefaultFontFamilyProvider(), true), onBackPressed = {}, onImportFont = {}) }
}
