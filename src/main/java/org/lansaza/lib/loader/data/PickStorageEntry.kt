/*
 * A DataItem holding two string resource ids, a title and a text.
 */
package org.lansaza.lib.loader.data

import androidx.annotation.StringRes

data class PickStorageEntry(
    @StringRes val titleRes: Int,
    @StringRes val textRes: Int,
) : DataItem
