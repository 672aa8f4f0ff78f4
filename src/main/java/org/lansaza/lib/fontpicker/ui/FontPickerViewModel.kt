/*
 * Backs a font picker screen, holding a FontPickerUiState that merges fonts streamed from the data
 * source, filter and scroll settings read from FontPickerSettings, search text and download
 * errors. Every font or settings emission updates the state and then recomputes the filtered list
 * from a snapshot of it. Filter choices are written to settings rather than to the state, so they
 * show up only through the settings flow collector. Downloads and local imports copy the font into
 * the space's fonts directory, add the group to the recent list and report the outcome through
 * fontImportResult.
 */
package org.lansaza.lib.fontpicker.ui

import android.app.Application
import android.net.Uri
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import errors.ErrorMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.lansaza.config.SpaceId
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.fontpicker.data.FetchedFontVariant
import org.lansaza.lib.fontpicker.data.FontFilterProvider
import org.lansaza.lib.fontpicker.data.FontPickerSettings
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.fontpicker.provider.ApplicationFontProvider
import org.lansaza.storage.SpaceStorage

class FontPickerViewModel(
    application: Application,
    private val fontPickerData: FontFilterProvider,
    spaceId: SpaceId
) : AndroidViewModel(application) {

    /**
     * Receives one FetchedFontVariant per finished download, whether it succeeded or failed.
     */
    val fontImportResult = MutableLiveData<FetchedFontVariant>()
    val fontDataSource: FontPickerSettings = FontPickerSettings.getInstance(application)
    private val storage = SpaceStorage.factory.forSpace(spaceId)

    /**
     * Starts as loading so the screen shows progress before the first font batch arrives.
     */
    private val mutableUiState = MutableStateFlow(
        FontPickerUiState(
            loading = true
        )
    )
    val uiState = mutableUiState.asStateFlow()
    val fontProvider = ApplicationFontProvider(application)
    /**
     * Held for a whole filtering pass, so at most one pass runs at a time.
     */
    private val refreshLock = Mutex()

    init {
        AppLog.info(logTag, "Init view model")
        // Both collectors start here; each later emission from either one starts a new filtering
        // pass.
        collectFontChanges()
        loadFonts()
    }

    // PRIVATE METHODS

    private fun addRecentFontGroup(fontGroupName: String) = viewModelScope.launch(Dispatchers.IO) {
        val list = fontDataSource.getRecentFonts().toMutableList()
        // The newest name goes first; toSet keeps the first occurrence, so recent [A, B] plus B
        // becomes {B, A}.
        list.add(0, fontGroupName)
        fontDataSource.saveRecentFonts(list.toSet())
    }

    /**
     * Filtering runs on a separate IO coroutine against a snapshot of the state; passes run one at
     * a time, so the last pass reads the latest state and no stale list overwrites it.
     */
    private suspend fun refreshFontList() = viewModelScope.launch(Dispatchers.IO) { refreshLock.withLock {
        val currentState = uiState.value
        val filteredFontGroups = fontPickerData.filters.filterFonts(
            fontGroupsList = currentState.fontGroups,
            activeFilters = currentState.fontFilterSelection,
            searchText = currentState.searchText.text,
            recentFontUris = fontDataSource.getRecentFonts()
        )
        mutableUiState.update {
            it.copy(filteredFontGroups = filteredFontGroups)
        }
    } }

    private fun collectFontChanges() = viewModelScope.launch(Dispatchers.IO) {
        // The only place fontFilterSelection and the restored scroll position enter uiState;
        // setFilter and setVariableAxis reach the screen only through this flow.
        fontDataSource.getSettingsFlow().collect { settings ->
            mutableUiState.update {
                it.copy(
                    fontFilterSelection = settings.selectedFilters,
                    initialFirstVisibleItemIndex = settings.scrollIndex,
                    initialFirstVisibleItemScrollOffset = settings.scrollOffset,
                )
            }
            refreshFontList()
        }
    }

    private fun loadFonts() {
        AppLog.info(logTag, "Loading fonts")
        mutableUiState.update {
            it.copy(loading = true)
        }
        viewModelScope.launch(Dispatchers.IO) {
            fontPickerData.dataSource.getFontFamilies(getApplication<Application>()).collect {
                mutableUiState.update { state ->
                    val newFonts = state.fontGroups.toMutableList()
                    // Entries in the batch with the same family name and search category collapse
                    // to the first one, e.g. two "Roboto" entries in one category keep only the
                    // first.
                    val uniqueFonts = it.distinctBy { font ->
                        "${font.familyName}${font.searchCategory}"
                    }
                    newFonts.addAll(uniqueFonts)
                    state.copy(fontGroups = newFonts, loading = false)
                }
                refreshFontList()
            }
        }
    }

    // PUBLIC METHODS

    fun setVariableAxis(scrollIndex: Int, scrollOffset: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Saves the scroll position so the settings flow can restore it as the initial list
            // position.
            fontDataSource.saveScrollPosition(scrollIndex, scrollOffset)
        }
    }


    fun updateSearchText(query: String?) = viewModelScope.launch {
        mutableUiState.update {
            it.copy(
                searchText = TextFieldValue(query ?: "")
            )
        }
        refreshFontList()
    }

    fun dismissError(errorId: Long) {
        mutableUiState.update {
            it.copy(
                errorMessages = it.errorMessages.filterNot { error -> error.id == errorId }
            )
        }
    }

    fun setFilter(filterGroupId: String, filterId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Copies the current selection, so each filter group keeps a single filter id and a
            // new choice replaces the old one for that group.
            val newMap = uiState.value.fontFilterSelection.toMutableMap()
            newMap[filterGroupId] = filterId
            fontDataSource.saveSelectedFilters(newMap.toMap())
        }
    }

    fun importLocalFont(contentUri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        // A Uri without a path passes an empty string to the name parsers.
        val familyName = FontGroup.getFamilyFromPath(contentUri.path ?: "")
        // Wraps the picked file as a one-variant LOCAL group so it goes through the same download
        // and copy path as remote fonts.
        val fontGroup = FontGroup(
            family = familyName,
            source = FontGroupSource.LOCAL,
            variants = listOf(
                FontGroupVariant(
                    name = FontGroup.getStyleFromPath(contentUri.path ?: ""),
                    uri = contentUri.toString(),
                )
            )
        )
        downloadFontVariant(fontGroup, fontGroup.variantList.first())
    }

    fun selectFontGroup(fontGroupId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val fontGroup = if (fontGroupId == null) {
                null
            } else {
                // Searches all loaded groups, not only the filtered ones; a null id or no match
                // clears the selection.
                uiState.value.fontGroups.firstOrNull { it.searchKey == fontGroupId }
            }
            mutableUiState.update {
                it.copy(fontGroupSelection = fontGroup)
            }
        }
    }

    fun downloadFontVariant(
        fontGroup: FontGroup,
        fontGroupVariant: FontGroupVariant
    ) = viewModelScope.launch(Dispatchers.IO) {

        // The flag is cleared once the download finishes, whether it succeeds or fails.
        mutableUiState.update {
            it.copy(loading = true)
        }

        val remoteResult = fontProvider.downloadFile(fontGroupVariant.fileUri)
        val fileName = fontGroup.buildFileName(fontGroupVariant)
        // The target file is computed in both cases so the result can name it even when nothing
        // was copied.
        val resultFile = File(storage.getFontsDir(getApplication<Application>()), fileName)

        if (remoteResult.isSuccess) {
            // The group's searchKey, not its file name, is stored as the recent entry.
            addRecentFontGroup(fontGroup.searchKey)
            remoteResult.getOrNull()?.copyTo(resultFile, overwrite = true)
        } else {
            // The screen shows the failure until it is dismissed
            mutableUiState.update {
                it.copy(errorMessages = it.errorMessages + ErrorMessage(message = remoteResult.exceptionOrNull()?.localizedMessage))
            }
        }
        mutableUiState.update {
            it.copy(loading = false)
        }

        // LiveData.value may only be set on the main thread, so the result is posted from a child
        // coroutine on Dispatchers.Main.
        launch(Dispatchers.Main) {
            fontImportResult.value =
                FetchedFontVariant(
                    success = remoteResult.isSuccess,
                    name = fileName,
                    file = resultFile,
                    throwable = remoteResult.exceptionOrNull()
                )
        }
    }

    fun setSearchQuery(text: String) = viewModelScope.launch {
        // Changes only the sample text used for previews; it does not touch searchText and starts
        // no filtering pass.
        mutableUiState.update {
            it.copy(
                sampleText = text
            )
        }
    }
}
