/*
 * Offers three notification modes, AUTO, ALWAYS and DISABLED, labelled through the default Labeled
 * implementation.
 */
package org.lansaza.lib.options

import android.annotation.TargetApi
import android.content.Context
import org.lansaza.lib.utils.Labeled

@TargetApi(21)
enum class NotifyMode : Labeled {
    AUTO, ALWAYS, DISABLED;

    override fun label(context: Context): String {
        return super.label(context)
    }
}
