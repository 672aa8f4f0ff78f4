/*
 * Contract for one preset check: an icon and title for display, isRequired to decide whether it
 * applies, and resolveResult to say how to satisfy it.
 */
package org.lansaza.lib.render.validation

import android.app.Activity
import android.content.Context
import androidx.annotation.DrawableRes
import org.lansaza.lib.render.Preset

internal interface ValidationCheck {
    @DrawableRes fun getIconResId(context: Context): Int
    fun getTitle(context: Context): String
    suspend fun isRequired(context: Context, preset: Preset): Boolean
    suspend fun resolveResult(activity: Activity): ValidationResult
}
