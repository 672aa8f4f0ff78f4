/*
 * Builds the font catalog and the filters only on first access of dataSource or filters. Kotlin's
 * default lazy is synchronized, so each object is created once and then reused.
 */
package org.lansaza.lib.fontpicker.data.impl

import org.lansaza.config.SpaceId
import org.lansaza.lib.fontpicker.data.FontFilterProvider
import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.data.FontRepository

internal class LazyFontRepository(spaceId: SpaceId, archivePath: String?) : FontFilterProvider {

    private val storeLazy = lazy { FontCatalog(spaceId, archivePath) }
    private val catalogLazy: Lazy<FontFilters> = lazy { FontFilters() }

    override val dataSource: FontRepository
        get() = storeLazy.value

    override val filters: FontFilters
        get() = catalogLazy.value
}
