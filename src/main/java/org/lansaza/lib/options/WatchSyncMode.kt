/*
 * Holds sync-mode choices, each labeled from its own string resource. The when expression must
 * cover every constant, so adding a constant requires adding a branch here.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.config.AppResources
import org.lansaza.lib.utils.Labeled

enum class WatchSyncMode : Labeled {
    NEVER, NO_CONNECTION, ALWAYS;

    override fun label(context: Context): String {
        return context.getString(
            when (this) {
                NEVER -> AppResources.StringResources.option_syncmode_never
                NO_CONNECTION -> AppResources.StringResources.option_syncmode_no_connection
                ALWAYS -> AppResources.StringResources.option_syncmode_always
            }
        )
    }
}
