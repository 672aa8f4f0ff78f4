/*
 * Maps a visibility option to an Android view visibility value. getViewVisibility sends REMOVE to
 * GONE and otherwise asks isVisible. isVisible checks the interactive render flag of the screen
 * state for the two lock modes and the screen orientation for the two orientation modes. label
 * uses ambient wording for the two lock modes on the watch build and the shared enum labels for
 * everything else.
 */
package org.lansaza.lib.options

import android.content.Context
import android.view.View
import common.CommonResources
import org.lansaza.config.BuildEnv
import org.lansaza.lib.KContext
import org.lansaza.lib.KEnvType
import org.lansaza.lib.annotation.Env
import org.lansaza.lib.utils.EnumLabels
import org.lansaza.lib.utils.Labeled
import org.lansaza.lib.utils.ScreenMetrics

enum class VisibleMode : Labeled {

    ALWAYS,
    @Env(
        KEnvType.WALLPAPER,
        KEnvType.LOCKSCREEN,
        KEnvType.WATCHFACE
    ) IF_NOT_LOCKED,
    @Env(
        KEnvType.WALLPAPER,
        KEnvType.LOCKSCREEN,
        KEnvType.WATCHFACE
    ) IF_LOCKED,
    IF_LANDSCAPE,
    IF_PORTRAIT,
    NEVER,
    REMOVE;

    fun getViewVisibility(kContext: KContext): Int = when {
        // REMOVE must be tested before isVisible, because isVisible returns false for it and would
        // otherwise give INVISIBLE instead of GONE.
        this == REMOVE -> View.GONE
        isVisible(kContext) -> View.VISIBLE
        else -> View.INVISIBLE
    }

    fun isVisible(kContext: KContext): Boolean {
        when(this) {
            VisibleMode.IF_NOT_LOCKED -> return kContext.getScreenState().hasRenderFlag(KContext.RenderFlag.INTERACTIVE)
            VisibleMode.IF_LOCKED -> return !kContext.getScreenState().hasRenderFlag(KContext.RenderFlag.INTERACTIVE)
            VisibleMode.IF_LANDSCAPE -> return ScreenMetrics.isLandscape(kContext.getAndroidContext())
            VisibleMode.IF_PORTRAIT -> return !ScreenMetrics.isLandscape(kContext.getAndroidContext())
            VisibleMode.ALWAYS -> return true
            else -> {}
        }

        // NEVER and REMOVE fall through the empty else branch and report false.
        return false
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class VisibleModeMarker

    override fun label(context: Context): String {
        if (BuildEnv.isWatchVariant() && (this == IF_LOCKED || this == IF_NOT_LOCKED) ) {
            return context.getString(when(this) {
                IF_LOCKED -> CommonResources.Strings.option_visiblemode_if_ambient
                else -> CommonResources.Strings.option_visiblemode_if_not_ambient
            })
        }
        return EnumLabels.getLabel(context,this)
    }
}
