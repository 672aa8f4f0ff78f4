/*
 * Reads and parses the whole changelog from assets on the main thread in onCreate, closing the
 * reader through use, then lists it with ChangelogHistoryAdapter.
 */
package org.lansaza.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import changelogdata.Changelog
import org.lansaza.lib.changelog.model.ChangelogHistoryAdapter

/**
 * The changelog (org.lansaza.APP_CHANGELOG): the bundled changelog.json, release by release.
 */
class ChangelogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.changelog_title)
        // A missing asset makes assets.open throw, so the screen doesn't open.
        val changelog = assets.open("changelog.json").reader().use { Changelog.read(it) }
        setContentView(RecyclerView(this).also {
            it.id = R.id.list
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = ChangelogHistoryAdapter(changelog)
        })
    }
}
