/*
 * Builds the loader's display list on a worker thread. getItems chooses entry builders by the app
 * variant and inserts text headers between groups, and each builder turns a SpaceId into an
 * ActiveSpaceEntry. Every builder reads preset metadata through readPresetInfo and checks whether
 * the space is configured through hasConfigFile. Both helpers go to LocalConfigProvider under the
 * "config" name with the space's display name. Titles fall back to string resources when no preset
 * info can be read, and descriptions mostly fall back to an empty string.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.annotation.WorkerThread
import java.util.LinkedList
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.SpaceContentUris
import org.lansaza.config.SpaceId
import org.lansaza.config.WatchConfig
import org.lansaza.config.WidgetSettings
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.config.variants.AppVariant
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.extensions.titleFromKey
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.TextHeaderEntry
import org.lansaza.storage.SpaceStorage
import res.R

/**
 * Builds the flat list of [DataItem]s shown by the preset/space loader.
 */
object LoaderItemSource {

    /**
     * Returns the items to display for the current [BuildEnv.getAppVariant].
     *
     * - Notification presets are shown first, with their own header, when any saved notification space exists.
     * - A header for the current variant's default preset variant follows when anything precedes it.
     * - The remaining entries depend on the app variant:
     *   - [AppVariant.foregroundVariant]: lockscreen preset.
     *   - [AppVariant.altVariant]: wallpaper preset.
     *   - [AppVariant.defaultVariant]: one entry per widget.
     *   - [AppVariant.dataVariant]: watchface presets.
     */
    @WorkerThread
    fun getItems(context: Context): List<DataItem> {
        val items = LinkedList<DataItem>()

        // Notification presets first, when the user has created any.
        val notificationItems = createSavedPresetItems(context).ifEmpty { null }
        if (notificationItems != null) {
            items.add(TextHeaderEntry(PresetVariant.notificationVariant.pluralFriendlyNameResId))
            items.addAll(notificationItems)
        }

        // Header for the current variant's entries, only when other entries precede them.
        if (items.isNotEmpty()) {
            items.add(TextHeaderEntry(BuildEnv.getAppVariant().defaultPresetVariant.pluralFriendlyNameResId))
        }

        // Lockscreen and wallpaper add exactly one entry. The widget and watchface lists can be
        // empty, in which case the list may end with the variant header.
        when (BuildEnv.getAppVariant()) {
            AppVariant.foregroundVariant -> {
                items.add(createLockscreenItem(context))
            }

            AppVariant.altVariant -> {
                items.add(createWallpaperItem(context))
            }

            AppVariant.defaultVariant -> {
                items.addAll(createWidgetSizeItems(context))
            }

            AppVariant.dataVariant -> {
                items.addAll(createWatchfaceItems(context))
            }
        }

        return items
    }

    /**
     * The lockscreen uses the fixed space index 0. configured depends only on the config file's
     * length, not on whether its preset info parsed.
     */
    private fun createLockscreenItem(context: Context): ActiveSpaceEntry {
        val spaceId = SpaceId(PresetVariant.lockscreenVariant, 0)
        val presetInfo = readPresetInfo(context, spaceId)
        return ActiveSpaceEntry(
            id = spaceId,
            title = presetInfo?.title ?: context.getString(R.string.preset_variant_lockscreen_name),
            description = presetInfo?.author ?: "",
            configured = hasConfigFile(context, spaceId),
            previewUri = SpaceContentUris.buildPreviewUri(context, spaceId)
        )
    }

    /**
     * The wallpaper follows the same pattern as the lockscreen on space index 0.
     */
    private fun createWallpaperItem(context: Context): ActiveSpaceEntry {
        val spaceId = SpaceId(PresetVariant.wallpaperVariant, 0)
        val presetInfo = readPresetInfo(context, spaceId)
        return ActiveSpaceEntry(
            id = spaceId,
            title = presetInfo?.title ?: context.getString(R.string.preset_variant_wallpaper_name),
            description = presetInfo?.author ?: "",
            configured = hasConfigFile(context, spaceId),
            previewUri = SpaceContentUris.buildPreviewUri(context, spaceId)
        )
    }

    /**
     * Only the notification space with index 1 is checked. The filter runs first, so every
     * surviving entry is configured, and the result is empty when that file is missing or
     * zero-length.
     */
    private fun createSavedPresetItems(context: Context): List<ActiveSpaceEntry> {
        return listOf(SpaceId(PresetVariant.notificationVariant, 1))
            .filter { hasConfigFile(context, it) }
            .map { spaceId ->
                val presetInfo = readPresetInfo(context, spaceId)
                ActiveSpaceEntry(
                    id = spaceId,
                    title = presetInfo?.title ?: context.getString(R.string.notification_channel_name),
                    description = presetInfo?.author ?: "",
                    configured = true,
                    previewUri = SpaceContentUris.buildPreviewUri(context, spaceId)
                )
            }
    }

    private fun createWidgetSizeItems(context: Context): List<ActiveSpaceEntry> {
        val widgetSizes = WidgetSettings.queryWidgetIds(context)
        return widgetSizes.map { widgetId ->
            val info = WidgetSettings.getWidgetInfo(context, widgetId)
            // The space ID is built from info.widgetId, not from the queried id directly.
            val spaceId = SpaceId(PresetVariant.widgetVariant, info.widgetId)
            ActiveSpaceEntry(
                id = spaceId,
                title = info.title,
                description = String.format(
                    "Size: %dpx x %dpx\nGrid: %d x %d",
                    info.width,
                    info.height,
                    info.xCells,
                    info.yCells,
                ),
                configured = hasConfigFile(context, spaceId),
                previewUri = SpaceContentUris.buildPreviewUri(context, spaceId)
            )
        }
    }

    private fun createWatchfaceItems(context: Context): List<ActiveSpaceEntry> {
        val config = WatchConfig.get(context)
        // Every stored space of the watchface variant becomes an entry, in the order listSpaces
        // returns.
        val spaceIds = SpaceStorage.listSpaces(context)
            .filter { it.variant == PresetVariant.watchfaceVariant }

        return spaceIds.map { spaceId ->
            val presetInfo = readPresetInfo(context, spaceId)
            val isCurrent = config.currentSpaceId == spaceId.spaceId
            // Without preset info, space 3 is titled with the watchface name plus " 3". The
            // description prefers the author and otherwise marks only the current space as active.
            // Space 0 and the current space can't be deleted.
            ActiveSpaceEntry(
                id = spaceId,
                title = "${presetInfo?.title?.titleFromKey() ?: context.getString(R.string.preset_variant_watchface_name)} ${spaceId.spaceId}",
                description = presetInfo?.author
                    ?: if (config.currentSpaceId == spaceId.spaceId) context.getString(R.string.loader_active_space) else "",
                configured = hasConfigFile(context, spaceId),
                previewUri = SpaceContentUris.buildPreviewUri(context, spaceId),
                canDeleteSpace = spaceId.spaceId != 0 && !isCurrent
            )
        }
    }

    /**
     * Returns null when no stream is available, or when opening or parsing throws. use closes the
     * stream after the builder finishes.
     */
    private fun readPresetInfo(context: Context, spaceId: SpaceId): PresetInfo? {
        try {
            val input = LocalConfigProvider
                .openStream(context, "config", spaceId.displayName)
            if (input != null) {
                return input.use { PresetInfo.Builder(it).build() }
            }
        } catch (e: Exception) {
            AppLog.warn(LogTags.logTag(this), "Unable to read preset info")
        }
        return null
    }

    private fun hasConfigFile(context: Context, spaceId: SpaceId): Boolean {
        // A zero-length file counts as unconfigured, the same as a missing one.
        return LocalConfigProvider.fileLength(context, "config", spaceId.displayName) > 0
    }
}
