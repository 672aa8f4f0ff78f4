/*
 * A clickable folder entry in a preference list. init makes the whole row container clickable with
 * the theme's selectable background. setDescription shows its text in the folder-name view and
 * hides the normal description. Selecting the row reports the key through notifyGlobalSelected,
 * and the key ".." hides the checkbox.
 */
package org.lansaza.lib.editor.preference

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import org.lansaza.lib.AppResources
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.extensions.fadeToVisibility

@SuppressLint("ViewConstructor")
class FolderPreference(bpl: BasePrefFragment, key: String) : BasePreference<FolderPreference>(bpl, key), View.OnClickListener {


    /**
     * The value area takes no clicks of its own; init makes the whole row the click target
     * instead.
     */
    override fun isValueClickable(): Boolean = false

    init {
        // The !! throws if the layout lacks the preference container.
        val mainContainer = findViewById<View>(AppResources.IdRes.preference)!!
        mainContainer.setOnClickListener(this)
        val outValue = TypedValue()
        // Resolving references makes resourceId point at the drawable to use as the row
        // background.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        mainContainer.setBackgroundResource(outValue.resourceId)
    }

    override fun setDescription(description: String?): FolderPreference {

        findViewById<View>(AppResources.IdRes.description)?.visibility = View.GONE

        findViewById<TextView>(AppResources.IdRes.folder_name)?.text = description


        val checkbox = findViewById<CheckBox>(AppResources.IdRes.checkbox)
        // The checkbox is shown for every key except "..", and the !! throws if it is missing.
        checkbox!!.fadeToVisibility(key != "..")
        return this

    }

    /**
     * Inflated without a parent, so the caller is responsible for attaching it.
     */
    override fun createValueView(context: Context?) =
            View.inflate(context, AppResources.LayoutIds.kw_preference_folder, null)

    override fun getDisplayValue(): CharSequence = ""

    override fun onValueAction(id: Int) {
        // The key is reported as the selection.
        notifyGlobalSelected(key)
    }

}
