/*
 * An EditText that reports each selection change, as start and end offsets, to one optional
 * callback; setting a new callback replaces the old one.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class SelectableEditText
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : androidx.appcompat.widget.AppCompatEditText(context, attrs, defStyleAttr)  {

    private var selectionListener: ((Int, Int) -> Unit)? = null

    fun setSelectionListener(l: (Int, Int) -> Unit) {
        selectionListener = l
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Runs after the superclass update; the null check skips changes that arrive before any
        // listener is set.
        selectionListener?.invoke(selStart, selEnd)
    }

}
