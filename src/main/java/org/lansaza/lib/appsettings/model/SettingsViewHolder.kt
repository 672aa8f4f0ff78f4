/*
 * Provides the RecyclerView holders for settings rows. Each subclass overrides bind only for what
 * it shows, so the divider and version rows keep the no-op defaults. OptionViewHolder copies every
 * visual state from the entry on each bind, and its click action captures the entry that was bound
 * last.
 */
package org.lansaza.lib.appsettings.model

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.widget.IconListItem

/**
 * A row of [AppSettingsAdapter]; [bind] shows an entry, whose click runs its own callback or else
 * the default one, and [unbind] drops the row's listeners before it is reused.
 */
abstract class SettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    open fun bind(entry: AppSettingsEntry, defaultCallback: (AppSettingsEntry) -> Unit) {}

    open fun unbind() {}
}

/** A header: the entry's title. */
class HeaderViewHolder(private val view: TextView) : SettingsViewHolder(view) {
    override fun bind(entry: AppSettingsEntry, defaultCallback: (AppSettingsEntry) -> Unit) {
        view.text = entry.getTitle(view.context)
    }
}

/** A row that shows no entry data. */
class DividerViewHolder(view: View) : SettingsViewHolder(view)

/** The app's version row. */
class VersionInfoViewHolder(view: View) : SettingsViewHolder(view)

/**
 * An option, switch, notice or warning: the entry's title, summary and icon, a switch for a
 * switch entry and a radio button where the entry asks for one.
 */
class OptionViewHolder(private val item: IconListItem, private val type: AppSettingsEntryType) : SettingsViewHolder(item) {

    override fun bind(entry: AppSettingsEntry, defaultCallback: (AppSettingsEntry) -> Unit) {
        val context = item.context
        item.title = entry.getTitle(context)
        item.text = entry.buildSummary(context)
        // An empty summary turns the text line off.
        item.textEnabled = item.text.isNotEmpty()
        item.setIcon(entry.iconDrawableRes)
        item.leftControlVisibility = if (entry.hideLeftControlIcon) View.GONE else View.VISIBLE
        item.showProgressBar = entry.isLoading
        item.setContentEnabled(entry.entryEnabled)
        // Every state is set on each bind, so a reused row can't keep the previous entry's switch,
        // radio or check state.
        item.setSwitch(type == AppSettingsEntryType.SETTINGS_SWITCH)
        item.setRadioButton(entry.isRadioButton)
        // A radio row uses its own checked flag. Other rows are checked only when the value is the
        // Boolean true, so a null or non-Boolean value leaves them unchecked.
        item.isChecked = if (entry.isRadioButton) entry.isRadioButtonChecked else entry.value as? Boolean == true
        // The entry's callback wins, and the choice is made at click time from the entry captured
        // here.
        item.onClickAction = { (entry.clickCallback ?: defaultCallback).invoke(entry) }
    }

    override fun unbind() {
        // Dropping the action releases the old entry and callback held by the lambda.
        item.onClickAction = null
    }
}
