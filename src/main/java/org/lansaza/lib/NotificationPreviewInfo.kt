/*
 * Gives the editor preview for notifications a fixed, non-transparent background taken from the
 * notification preset style, shared through one lazily created instance.
 */
package org.lansaza.lib

import android.content.Context
import org.lansaza.lib.options.PreviewBg
import org.lansaza.lib.render.PresetStyle

class NotificationPreviewInfo(context: Context) : EditorPrefs(context) {


    public override fun getPreviewBg(): PreviewBg = PresetStyle.NOTIFICATION.defaultPreviewBg

    public override fun isTransparentPreviewBg(): Boolean = false

    companion object {

        /**
         * Volatile so a thread that skips the lock still sees a fully published instance.
         */
        @Volatile private var instance: NotificationPreviewInfo? = null

        /**
         * Simple singleton factory
         */
        fun getOrCreate(context: Context): NotificationPreviewInfo {
            var res = instance
            // Double-checked locking: the second read inside the lock stops two threads from each
            // creating an instance. The context of the first call is the one kept, and contexts
            // passed later are ignored.
            if (res == null) {
                synchronized(this) {
                    res = instance
                    if (res == null) {
                        res = NotificationPreviewInfo(context)
                        instance = res
                    }
                }
            }
            return res!!
        }
    }

}
