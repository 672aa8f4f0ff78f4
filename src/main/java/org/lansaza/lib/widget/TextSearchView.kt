/*
 * A SearchView that sends typing, submission and closing to one textListener callback, with
 * closing reported as null so it can be told apart from an empty query.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView

class TextSearchView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SearchView(context, attrs, defStyleAttr) {

    var textListener: ((String?) -> Unit)? = null


    init {
        setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(text: String?): Boolean {
                textListener?.invoke(text)
                // Returning true marks the query as handled, so SearchView performs no default
                // submit action.
                return true
            }
            override fun onQueryTextChange(text: String?): Boolean {
                textListener?.invoke(text)
                return true
            }
        })
        setOnCloseListener { notifyClose(this) }
    }

    private fun notifyClose(searchView: TextSearchView): Boolean {
        searchView.textListener?.invoke(null)
        // Returning false keeps SearchView's default close behaviour after the listener has been
        // told.
        return false
    }

}
