/*
 * Shows a module's preference sections as pager pages. Each page is a BasePrefFragment
 * instantiated from the section's editor class, with the module id and the section's title3 as
 * arguments. For Komponent modules it adds export, lock and unlock menu actions. A lock or unlock
 * saves the state, invalidates the sections and reopens this fragment, so the pages and menu are
 * built again from the new state. On an OpenGL backend, the first page of a root layer shows its
 * module count against the maximum.
 */
package org.lansaza.lib.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.config.BuildEnv
import org.lansaza.config.SpaceId
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.R
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.startActivityWithAction
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.FirebaseUserUtils
import org.lansaza.lib.utils.IdGenerator
import org.lansaza.lib.utils.MenuBuilder
import org.lansaza.lib.utils.PermissionDialogs

/**
 * Module settings pager, one page for each preference section of the module.
 */
class ModuleSettingsFragment : EditorBaseFragment() {

    private fun createPrefFragment(rm: RenderModule, section: RenderModule.Section): BasePrefFragment {
        try {
            // Needs a no-argument constructor and a BasePrefFragment subclass; any failure is
            // logged and rethrown as IllegalStateException, which aborts page creation.
            val fragment = section.editorClass.newInstance() as BasePrefFragment
            val args = Bundle()
            args.putString("org.lansaza.args.editor.MODULE_ID", rm.id)
            // The section's title3 doubles as the preference key handed to the page.
            args.putString("org.lansaza.args.editor.PREF_KEY", section.title3)
            fragment.arguments = args
            return fragment
        } catch (e: Exception) {
            AppLog.errorWithCause(logTag, "Unable to create Pref Fragment", e)
            throw IllegalStateException("Pref Fragment Not Found for $rm")
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val module = this.module
        // Only Komponent modules handle these actions; every item, handled or not, is still passed
        // on to super.
        if (module is KomponentModule) {
            if (id == R.id.action_export) {
                val componentInfo = (module as KomponentModule).getPresetInfo()
                // A locked komponent can be exported only by the user whose email matches the
                // author email in its preset info.
                if ((module as KomponentModule).isLocked && !FirebaseUserUtils.isCurrentUserEmail(componentInfo.getAuthorEmail())) {
                    PermissionDialogs.showExportNotAllowed(requireContext())
                } else {
                    requireActivity().startActivityWithAction("org.lansaza.DIALOG_PRESET_EXPORT") { intent ->
                        intent.putExtra("org.lansaza.extra.MODULE_ID", moduleId)
                        intent.putExtra("kustom.extra.SPACE_ID", SpaceId(PresetVariant.defaultVariant(), 0).toUri().toString())
                    }
                }
            } else if (id == R.id.action_lock || id == R.id.action_unlock) {
                val komponentModule = module as KomponentModule
                // Unlocking is refused when the module is locked and cannot be unlocked, except in
                // debug or staging builds, which bypass the check and show a notice.
                if (komponentModule.isLocked && !komponentModule.canUnlock() && !BuildEnv.isDebugOrStaging()) {
                    PermissionDialogs.showUnlockNotAllowed(editorActivity)
                } else {
                    if (BuildEnv.isDebugOrStaging() && komponentModule.isLocked) {
                        showMessage("DEBUG MODE Unlocking a locked Komponent!")
                    }
                    // Lock and unlock share this path: the module becomes unlocked only for
                    // action_unlock.
                    komponentModule.setUnlocked(id == R.id.action_unlock)
                    komponentModule.saveLockState()
                    // Invalidated after the new state is saved, then the fragment is reopened with
                    // flags 1 so the pager and menu are rebuilt.
                    this.module!!.invalidateSections()
                    editorActivity.openFragment(ModuleSettingsFragment::class.java, this.module).setFlags(1).show()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the export request with RESULT_OK shows the confirmation; other results stay
        // silent.
        if (requestCode == exportRequestCode && resultCode == Activity.RESULT_OK) {
            showMessage(messageResId = R.string.load_preset_exported)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val modType = module as? KomponentModule ?: return

        val builder = MenuBuilder(editorActivity, menu)
        val isEnabled = modType.isUnlocked()
        val isLocked = modType.isLocked
        // Example: unlocked gives only Lock; locked gives only Unlock; neither unlocked nor locked
        // gives Export and Unlock.
        if (!isEnabled && !isLocked) {
            builder.addIconItem(R.id.action_export, R.string.action_export, CommunityMaterial.Icon.cmd_archive)
        }
        if (isEnabled) {
            builder.addIconItem(R.id.action_lock, R.string.action_lock, CommunityMaterial.Icon.cmd_lock)
        } else {
            builder.addIconItem(R.id.action_unlock, R.string.action_unlock, CommunityMaterial.Icon.cmd_lock_open)
        }
    }

    override fun createPagerAdapter(): PagerAdapter {
        val fm = childFragmentManager
        // The non-null assertion throws if the module cannot be resolved when the pager is built.
        return SectionPagerAdapter(fm, module!!)
    }

    private inner class SectionPagerAdapter(fm: FragmentManager, private val module: RenderModule) : FragmentPagerAdapter(fm) {
        /**
         * Read once at construction, so the page count is fixed for this adapter.
         */
        private val sections: Array<RenderModule.Section> = module.preferenceSections

        override fun getCount(): Int {
            return sections.size
        }

        override fun getItem(position: Int): Fragment {
            return createPrefFragment(module, sections[position])
        }

        override fun getPageTitle(position: Int): CharSequence? {
            var title = sections[position].title3
            // For example, a root layer title with 3 of at most 10 modules becomes "Title (3/10)";
            // pages other than the first keep the plain title.
            if (position == 0 && AppContext.getInstance().hasOpenGLBackend() && module is RootLayerModule) {
                val rlm = module as RootLayerModule
                title = String.format("%s (%s/%s)", title, rlm.getModuleCount(), AppContext.getInstance().maxRootModules())
            }
            return title
        }
    }

    companion object {
        /**
         * Drawn once when the companion initializes, so every instance and caller of
         * getRequestCode sees the same value.
         */
        private val exportRequestCode = IdGenerator.nextId()

        fun getRequestCode(): Int {
            return exportRequestCode
        }
    }

}
