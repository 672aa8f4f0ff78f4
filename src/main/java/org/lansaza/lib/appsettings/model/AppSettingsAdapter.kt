/*
 * Drives a RecyclerView of settings rows. Assigning `entries` diffs the old list against the new
 * one, and each row's view holder is chosen from the entry type's ordinal. Clicks go through a
 * shared default callback that toggles switches or opens an enum choice dialog, and each resulting
 * change reaches `changeListener` as a string. `invokeEntry` triggers the same action for an entry
 * found by key, preferring the entry's own `clickCallback`.
 */
package org.lansaza.lib.appsettings.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import kotlin.properties.Delegates
import org.lansaza.config.BuildEnv
import org.lansaza.lib.R
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.dialogs.EnumDialogs
import org.lansaza.lib.widget.DiffUpdatable
import org.lansaza.lib.widget.IconListItem

/**
 * Two entries count as the same item for the diff when their `titleRes` values match.
 */
private object EntryTitleComparator : kotlin.Function2<org.lansaza.lib.appsettings.data.AppSettingsEntry, org.lansaza.lib.appsettings.data.AppSettingsEntry, Boolean> {
    override fun invoke(o: org.lansaza.lib.appsettings.data.AppSettingsEntry, n: org.lansaza.lib.appsettings.data.AppSettingsEntry): Boolean = o.titleRes == n.titleRes
}

class AppSettingsAdapter : RecyclerView.Adapter<SettingsViewHolder>(), DiffUpdatable {

    var changeListener: ((AppSettingsEntry, String) -> Unit)? = null

    /**
     * The diff runs only when a list is assigned, so changes made inside the current list in place
     * trigger no update.
     */
    var entries: List<AppSettingsEntry> by Delegates.observable(emptyList()) { _, old, new ->
        updateWithDiff(old, new, EntryTitleComparator)
    }

    fun invokeEntry(context: Context, key: String) {
        // Does nothing when no entry has the key, and with duplicate keys only the first match is
        // used.
        entries
            .firstOrNull { it.key == key }
            ?.also {
                val callback = it.clickCallback ?: createDefaultCallback(context)
                callback.invoke(it)
            }
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        val entry = entries[position]
        // A new default callback, bound to the holder's context, is built on every bind.
        holder.bind(entry, createDefaultCallback(holder.itemView.context))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // `viewType` is the ordinal returned by `getItemViewType`, so indexing `values()` maps it
        // back to the entry type.
        return when (AppSettingsEntryType.values()[viewType]) {
            AppSettingsEntryType.SETTINGS_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.k_settings_activity_header, parent, false) as TextView)
            AppSettingsEntryType.SETTINGS_DIVIDER -> DividerViewHolder(inflater.inflate(R.layout.k_settings_activity_divider, parent, false))
            AppSettingsEntryType.SETTINGS_VERSION_INFO -> VersionInfoViewHolder(inflater.inflate(R.layout.k_settings_activity_app_info, parent, false))
            // The weather plugin row reuses `DividerViewHolder`, and its install button is wired
            // once here at creation rather than on bind.
            AppSettingsEntryType.SETTINGS_WEATHER_PLUGIN -> DividerViewHolder(inflater.inflate(R.layout.k_settings_activity_weather_plugin_install, parent, false)
                    .also {
                        it.findViewById<MaterialButton>(R.id.settings_weather_plugin_install)!!
                                .setOnClickListener { openWeatherApp(it) }
                    })
            else -> OptionViewHolder(inflater.inflate(R.layout.k_settings_activity_option, parent, false) as IconListItem, AppSettingsEntryType.values()[viewType])
        }
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun getItemViewType(position: Int): Int {
        return entries[position].type.ordinal
    }

    override fun onViewRecycled(holder: SettingsViewHolder) {
        // The holder is unbound before the base class handles recycling.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    private fun createDefaultCallback(context: Context): (AppSettingsEntry) -> Unit {
        return { item ->
            when {
                item.type == AppSettingsEntryType.SETTINGS_SWITCH -> {
                    // Toggle: an enabled switch is cleared with an empty value
                    changeListener?.invoke(item, if (item.value as? Boolean == true) "" else "true")
                }
                // Other entry types that hold no Enum value get no default action.
                item.value is Enum<*> -> {
                    EnumDialogs.showEnumDialog(context, item.titleRes, null, item.value as Enum<*>) {
                        changeListener?.invoke(item, it)
                    }
                }
            }
        }
    }

    private fun openWeatherApp(view: View) {
        BuildEnv.openPackage(view.context, "org.lansaza.weather")
    }
}
