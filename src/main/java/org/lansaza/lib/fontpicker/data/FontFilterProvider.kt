/*
 * Pairs a font repository with the filters applied to its fonts.
 */
package org.lansaza.lib.fontpicker.data

interface FontFilterProvider {
    val dataSource: FontRepository
    val filters: FontFilters
}
