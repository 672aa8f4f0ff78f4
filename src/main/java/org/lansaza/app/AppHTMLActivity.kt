/*
 * Builds its view in code: a ScrollView around one TextView, with the HTML delivered by
 * AppHTMLViewModel as LiveData. Without a title extra the activity's own title stays; without an
 * asset name nothing is loaded and the text stays empty.
 */
package org.lansaza.app

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import org.lansaza.config.AppConstants.IntentActions.IntentExtras
import org.lansaza.lib.appsettings.viewmodel.AppHTMLViewModel

/**
 * A bundled HTML page (org.lansaza.APP_HTML_ACTIVITY): the asset that the intent names, under the
 * title it gives.
 */
class AppHTMLActivity : AppCompatActivity() {

    private val viewModel: AppHTMLViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(IntentExtras.activityTitleExtra)?.let { title = it }
        val text = TextView(this).also {
            it.id = R.id.text
            // LinkMovementMethod makes links in the page text clickable.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        setContentView(ScrollView(this).also { it.addView(text) })
        // The observer is attached before loading starts, so the view model's result reaches the
        // text view.
        viewModel.html.observe(this) { text.text = it }
        intent.getStringExtra(IntentExtras.assetFileNameExtra)?.let { viewModel.loadFromAssets(this, it) }
    }
}
