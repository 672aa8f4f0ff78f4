/*
 * A preference row for one flow, looked up by this preference's key. invalidate redraws the row's
 * title, icon and a summary of triggers and actions. A value action packs the flow, module id and
 * global variables into a Bundle and opens the flow editor with it. Both paths call getFlow again
 * each time, and both do nothing when it returns null.
 */
package org.lansaza.lib.editor.preference

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.gson.JsonObject

import org.lansaza.lib.AppResources
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.spec.model.ModulePrefContext

@SuppressLint("ViewConstructor")
class FlowPreference(bpl: BasePrefFragment, key: String) : BasePreference<FlowPreference>(bpl, key), View.OnClickListener {
    /**
     * The key itself is the flow id that getFlow resolves.
     */
    private val flowId: String
        get() {
            return key
        }

    /**
     * A fixed placeholder; when the flow exists, invalidate afterwards writes the summary into the
     * value view itself.
     */
    override fun getDisplayValue(): CharSequence = "X"

    override fun getModuleSectionType(): ModulePrefContext = ModulePrefContext.FLOW

    override fun invalidate() {
        super.invalidate()
        val flow = getFlow(flowId)

        flow?.let {
            setTitle2(flow.name)
            // Uses the first trigger's registry icon, falling back to the generic flow icon when
            // there are no triggers or the lookup yields null.
            setIconResource(flow.triggers.firstOrNull()?.paramRegistry?.iconResId ?: AppResources.DrawableRes.ic_flow)
            val valueView = findViewById<TextView>(AppResources.IdRes.value);

            valueView?.let { view ->
                val displayVal = StringBuilder()
                // A disabled flow shows only the disabled label, with no triggers or actions.
                if (!flow.isEnabled) {
                    displayVal.append(resources.getString(AppResources.StringRes.option_animationtype_disabled))
                } else {
                    // nullIfEmpty turns an empty join into null so the "none" string is shown;
                    // e.g. triggers A and B with no actions give "A|B => " followed by the none
                    // text.
                    val triggers = flow.triggers.joinToString("|") { resources.getString(it.paramRegistry.titleResId) }.nullIfEmpty()
                            ?: resources.getString(AppResources.StringRes.action_none)
                    displayVal.append(triggers)
                    displayVal.append(" => ")
                    val actions = flow.actions.joinToString(",") { resources.getString(it.paramRegistry.titleResId) }.nullIfEmpty()
                            ?: resources.getString(AppResources.StringRes.action_none)
                    displayVal.append(actions)
                }
                view.text = displayVal.toString()
            }
        }
    }

    override fun onValueAction(id: Int) {
        val extras = Bundle()
        getFlow(flowId)?.let {
            // The flow travels as JSON text under this extra key.
            extras.putString("org.lansaza.extra.FLOW_EDITOR_FLOW", it.toJson())
            extras.putString("org.lansaza.extra.MODULE_ID", renderModuleId)

            val jsonGlobals = JsonObject()
            val globals: GlobalsContext? = kContext.globals
            // Each global is stored under its own key with its list index passed to toJson; a
            // later global with the same key replaces the earlier entry.
            globals?.globalVars?.forEachIndexed { i: Int, globalVar: GlobalVar ->
                jsonGlobals.add(globalVar.key, globalVar.toJson(i))
            }
            // With no globals context or an empty list this sends "{}".
            extras.putString("org.lansaza.extra.GLOBALS", jsonGlobals.toString())

            openEditor("org.lansaza.DIALOG_FLOW_EDITOR", extras)
        }
    }

}
