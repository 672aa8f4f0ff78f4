package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import android.text.Html
import android.text.Spanned
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

/**
 * Holds the parsed HTML for observers; it stays null until a load succeeds and is left unchanged
 * when a load fails.
 */
class AppHTMLViewModel : ViewModel() {

    val html: MutableLiveData<Spanned?> = MutableLiveData(null)

    /**
     * Reads an HTML file from the assets and publishes it as a Spanned on [html].
     *
     * @param context The context used to access the assets
     * @param fileName The name of the asset file to read
     * @return A [Job] representing the job being executed
     */
    fun loadFromAssets(context: Context, fileName: String): Job =
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val stream: InputStream = context.assets.open(fileName)
                // use closes the reader and the asset stream once the text is read, even if
                // reading throws.
                val text = stream.bufferedReader().use { it.readText() }
                val spanned = Html.fromHtml(text)
                // LiveData.value may only be set on the main thread, so parsing stays on IO and
                // only the assignment moves to Main.
                launch(Dispatchers.Main) {
                    html.value = spanned
                }
            } catch (ex: Exception) {
                Logger.errorWithCause(logTag(), "Unable to read file", ex)
            }
        }
}
