/*
 * An abstract pack that holds a list of preset loaders and reports the union of their features.
 * Subclasses supply the title, availability check and loading. update fills items on its first
 * call, and later only while isAvailable is true. It swaps the list and returns true only when the
 * loaded list differs from the current one.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.annotation.WorkerThread
import java.util.EnumSet
import org.lansaza.lib.extensions.logTag

abstract class DataPack(private val parent: DataPack?, val license: PackLicense) : BaseLoaderEntry() {
    var items: List<PresetLoader> = listOf()
    private var loaded = false

    /**
     * Rebuilt on every read from the current items, so it is empty until update has loaded
     * something.
     */
    override val features: EnumSet<PresetFeatureEnum>
        get() {
            val features = EnumSet.noneOf(PresetFeatureEnum::class.java)
            items.forEach { features.addAll(it.features) }
            return features
        }

    abstract override fun getTitle(context: Context): String

    /** The name shown under the title, such as the author; empty if none. */
    open fun getName(context: Context): String = ""

    protected abstract fun isAvailable(context: Context): Boolean

    protected abstract fun loadItems(context: Context, filter: PresetLoader.NameFilter): List<PresetLoader>

    open fun getParent(): DataPack? {
        return parent
    }

    fun hasParent(): Boolean {
        return getParent() != null
    }

    @WorkerThread
    fun update(context: Context, filter: PresetLoader.NameFilter): Boolean {
        // Short-circuit order matters: the first call loads without asking isAvailable; later
        // calls reload only when it returns true.
        if (!loaded || isAvailable(context)) {
            loaded = true
            val newItems = loadItems(context, filter)
            if (items != newItems) {
                // Tag and item count are computed here but not logged
                logTag(this)
                newItems.size
                items = newItems
                return true
            }
        }
        return false
    }
}
