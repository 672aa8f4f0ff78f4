/*
 * Describes the fitness permission: the Android permission names passed in, the rationale and
 * title strings, icons, a shared request code and whether a preset needs it.
 */
package org.lansaza.lib.permission

import android.content.Context
import resources.R
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.Preset
import org.lansaza.lib.utils.IdGenerator

class FitnessPermission(private val permissions: Array<String>) : Permission() {

    /**
     * Returns the same array instance given to the constructor.
     */
    override fun getPermissions(): Array<String> = permissions

    override fun getRationale(context: Context): String {
        return context.getString(R.string.dialog_fitness_desc)
    }

    override fun getRequestCode(): Int {
        return REQUEST_CODE
    }

    override fun getIcon(): IIcon {
        return CommunityMaterial.Icon.cmd_heart_pulse
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_heart_pulse
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.function_fitness_title)
    }

    override fun getHelpTopic(context: Context): UpdateFlags {
        return UpdateFlags.FLAG_UPDATE_FITNESS
    }

    /**
     * A preset needs this permission only when its feature flags contain 512.
     */
    override fun isAvailable(preset: Preset): Boolean {
        return preset.featureFlags.hasFlag(512)
    }

    companion object {
        /**
         * The request code is taken once, when the companion object is initialised, so all
         * instances share it.
         */
        private val REQUEST_CODE = IdGenerator.nextId()
    }

}
