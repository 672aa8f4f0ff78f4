/*
 * A FrameLayout subclass whose only override hands window attachment to the superclass unchanged;
 * its companion keeps a log tag built from the class.
 */
package org.lansaza.lib.editor.preview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import org.lansaza.lib.AppLog

class NotificationPreviewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onAttachedToWindow() {
        // The superclass still does its own attach work here.
        super.onAttachedToWindow()
    }

    companion object {
        private val logTag = AppLog.tagFor(NotificationPreviewContainer::class.java)
    }
}
