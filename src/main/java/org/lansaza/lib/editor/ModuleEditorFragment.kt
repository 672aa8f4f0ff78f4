/*
 * Adds module resolution to the editor base fragment. The module id is read from the fragment
 * arguments, and the RenderModule is looked up through the host's EditorInstance and then cached
 * until the view is destroyed. The derived properties read from that module and fall back to
 * defaults when it cannot be resolved.
 */
package org.lansaza.lib.editor

import android.content.Context
import android.os.Bundle
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.KContext
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.render.RenderModule

/**
 * Abstract base editor fragment for modules
 */
abstract class ModuleEditorFragment : BaseEditorFragment() {
    private var cachedModule: RenderModule? = null

    val kContext: KContext
        get() = module?.kContext ?: EditorInstance.getInstance(editorActivity)

    val moduleId: String?
        get() {
            val args = arguments
            // Null when there are no arguments or the id key is absent.
            return if (args != null) { args.getString("org.lansaza.args.editor.MODULE_ID") } else null
        }

    protected val hasAnimations: Boolean
        get() = AppContext.getInstance().hasAnimations()

    val isOnRoot: Boolean
        get() = module?.onRoot() ?: false

    protected val isRootVisible: Boolean
        get() = module?.root?.isLocked ?: false

    val module: RenderModule?
        get() {
            // A failed lookup is not cached, so every access retries until a module is found.
            if (cachedModule == null) {
                // The activity may already be gone, in that case the module stays unresolved
                activity?.let {
                    cachedModule = EditorInstance.getInstance(it).getRenderModule(moduleId)
                }
            }
            return cachedModule
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Resolving here makes a bad or missing id show up at attach time, but it is only logged
        // and the fragment keeps running with a null module.
        if (module == null) {
            AppLog.warn(logTag, "Null module ID:" + moduleId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the next access after the view is recreated looks the module up again instead
        // of reusing the old instance.
        cachedModule = null
    }

}
