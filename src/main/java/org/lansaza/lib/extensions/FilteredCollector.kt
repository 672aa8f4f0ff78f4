/*
 * Adapts a collector of single values to receive Preferences snapshots: each snapshot becomes the
 * value under key, or defaultValue when absent, then is forwarded.
 */
package org.lansaza.lib.extensions

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FilteredCollector<T>(private val collector: FlowCollector<T>,
                                     private val key: Preferences.Key<T>,
                                     private val defaultValue: T?) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val item = value[key] ?: defaultValue
        @Suppress("UNCHECKED_CAST")
        collector.emit(item as T)
    }
}
