/*
 * Flattens a Changelog into a fixed array of rows for a RecyclerView. The rows are a "Changelog"
 * title, one intro row, then for each release a title row followed by one row holding all its
 * changes as bulleted text. Each row's type ordinal is its view type, and onCreateViewHolder maps
 * that ordinal back to one of three layouts. EntryViewHolder puts the row text on the inflated
 * view itself or on its changelog_text child. Entries are built once in init, so the item count
 * and positions never change afterwards.
 */
package org.lansaza.lib.changelog.model

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import changelogdata.Changelog
import changelogres.R

class ChangelogHistoryAdapter constructor(changelog: Changelog) :
    RecyclerView.Adapter<ChangelogHistoryAdapter.EntryViewHolder>() {

    private val entries: Array<ChangelogHistoryAdapterEntry>

    init {
        // The opening title row is typed RELEASE, so it uses the same header layout as release
        // titles.
        val tmpList = mutableListOf(
            ChangelogHistoryAdapterEntry(
                "Changelog",
                ChangelogHistoryAdapterEntryType.RELEASE
            )
        )

        // Strips one outer paragraph wrapper and turns remaining newlines into <br/>. Without
        // that, HTML parsing would fold the intro's line breaks into spaces.
        Html.fromHtml(
            changelog.intro
                .trim('\n')
                .removePrefix("<p>")
                .removeSuffix("</p>")
                .replace("\n", "<br/>")
        ).apply {
            tmpList.add(
                ChangelogHistoryAdapterEntry(
                    this,
                    ChangelogHistoryAdapterEntryType.HEADER
                )
            )
        }

        changelog.releases.forEach { release ->
            tmpList.add(
                ChangelogHistoryAdapterEntry(
                    release.title,
                    ChangelogHistoryAdapterEntryType.RELEASE
                )
            )

            // One CHANGE row per release holds every change. A release whose changes all parse to
            // empty text still gets this row, with empty text.
            tmpList.add(
                ChangelogHistoryAdapterEntry(
                    SpannableStringBuilder().also {
                        release.changes
                            .map {
                                // Whitespace is trimmed before newlines, and then a single
                                // <p>…</p> wrapper is removed before the text is parsed as HTML.
                                it.trim()
                                    .trim('\n')
                                    .removePrefix("<p>")
                                    .removeSuffix("</p>")
                            }
                            .map { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
                            .filter { it.isNotEmpty() }
                            .forEach { string ->
                                it.append(
                                    " $string\n",
                                    BulletSpan(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                    }.trim('\n'),
                    ChangelogHistoryAdapterEntryType.CHANGE
                )
            )

        }

        entries = tmpList.toTypedArray()


    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        holder.bind(entries[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {

        // viewType is only ever an ordinal produced by getItemViewType, so indexing values()
        // recovers the type. Both methods must keep using ordinal.
        val entryType = ChangelogHistoryAdapterEntryType.values()[viewType]

        val inflater = LayoutInflater.from(parent.context)

        val view = when (entryType) {
            // RELEASE maps to the header layout and HEADER maps to the plain text layout. The
            // names are crossed relative to the layouts on purpose, since the intro row renders as
            // plain text.
            ChangelogHistoryAdapterEntryType.RELEASE -> inflater.inflate(
                R.layout.k_changelog_entry_header,
                parent,
                false
            )
            ChangelogHistoryAdapterEntryType.HEADER -> inflater.inflate(
                R.layout.k_changelog_entry_text,
                parent,
                false
            )
            ChangelogHistoryAdapterEntryType.CHANGE -> inflater.inflate(
                R.layout.k_changelog_entry_card,
                parent,
                false
            )
        }
        return EntryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun getItemViewType(position: Int): Int {
        return entries[position].type.ordinal
    }

    enum class ChangelogHistoryAdapterEntryType {
        HEADER,
        RELEASE,
        CHANGE,
    }

    data class ChangelogHistoryAdapterEntry(
        val text: CharSequence,
        val type: ChangelogHistoryAdapterEntryType
    )

    class EntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(entry: ChangelogHistoryAdapterEntry) {
            val view = itemView
            // A layout whose root is not a TextView must be a ViewGroup containing changelog_text.
            // Otherwise the cast or the !! throws while binding.
            val textView = view as? TextView
                ?: (view as ViewGroup).findViewById<TextView>(R.id.changelog_text)!!
            textView.text = entry.text
        }
    }
}
