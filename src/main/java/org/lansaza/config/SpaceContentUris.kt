/*
 * Builds content URIs under the authority "<package>.content" that address one space by its preset
 * variant and id, plus a command segment.
 */
package org.lansaza.config

import android.content.Context
import android.net.Uri
import java.util.Locale

object SpaceContentUris {
    /** This object, under the name some callers use. */
    @JvmStatic
    val instance: SpaceContentUris
        get() = this

    @JvmStatic
    fun buildPreviewUri(
        context: Context,
        onScreenSpaceId: SpaceId,
    ): Uri = Uri.parse(buildContentUri(context, onScreenSpaceId, "png"))

    fun buildContentUri(
        context: Context,
        onScreenSpaceId: SpaceId,
        command: String,
    ): String =
        String.format(
            Locale.US,
            "content://%s.content/%s/%d/%s/%d",
            context.packageName,
            onScreenSpaceId.presetVariant.fileExtension,
            onScreenSpaceId.id,
            command,
            System.currentTimeMillis(),
        )

    /** Same as [buildContentUri], for an [OnScreenSpaceId]. */
    fun buildUri(
        context: Context,
        onScreenSpaceId: OnScreenSpaceId,
        command: String,
    ): String = buildContentUri(context, SpaceId(onScreenSpaceId.presetVariant, onScreenSpaceId.id), command)
}
