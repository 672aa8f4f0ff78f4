/*
 * Defines named presets for a font picker. Each FontPickerFilter pairs an id and a string resource
 * with a predicate that decides whether a FontGroup is shown and a sorter that orders the fonts,
 * and both receive the set of recent search keys. The companion constants form source, style and
 * sort groups, each with one preset flagged as default. A preset supplies only one function, and
 * the other falls back to accept-all or keep-order, so style presets never reorder and sort
 * presets never hide fonts.
 */
package org.lansaza.lib.fontpicker.model

import androidx.annotation.StringRes
import resources.R

/**
 * Font filtering and sorting options for the font picker.
 *
 * Each filter determines whether a font should be shown and how results are sorted.
 * Defaults are all sources, all styles and sorting by recent use.
 */
data class FontPickerFilter(
    val id: String,
    @StringRes val nameResId: Int,
    val isDefault: Boolean = false,
    val filter: (font: FontGroup, recent: Set<String>) -> Boolean = AllFontsFilter,
    val sorter: (fonts: List<FontGroup>, recent: Set<String>) -> List<FontGroup> = KeepOrderSorter
) {
    companion object {
        /**
         * SOURCE_ALL and STYLE_ALL share a label resource, so only the id tells them apart.
         * Data-class equality also compares the function fields, which works because every
         * function here is a singleton object.
         */
        val SOURCE_ALL = FontPickerFilter("FILTER_SOURCE_ALL", R.string.font_filter_all, isDefault = true)
        val SOURCE_GOOGLE = FontPickerFilter("FILTER_SOURCE_GOOGLE", R.string.font_filter_source_google, filter = GoogleSourceFilter)
        val SOURCE_LOCAL = FontPickerFilter("FILTER_SOURCE_LOCAL", R.string.font_filter_source_local, filter = LocalSourceFilter)
        val SOURCE_SYSTEM = FontPickerFilter("FILTER_SOURCE_SYSTEM", R.string.font_filter_source_system, filter = SystemSourceFilter)
        val SOURCE_PRESET = FontPickerFilter("FILTER_SOURCE_PRESET", R.string.font_filter_source_preset, filter = PresetSourceFilter)
        /**
         * Sits in the source group but checks membership in the recent set rather than sourceType.
         */
        val SOURCE_RECENT = FontPickerFilter("FILTER_SOURCE_RECENT", R.string.font_filter_source_recent, filter = RecentFilter)

        val STYLE_ALL = FontPickerFilter("FILTER_STYLE_ALL", R.string.font_filter_all, isDefault = true)
        val STYLE_DISPLAY = FontPickerFilter("FILTER_STYLE_DISPLAY", R.string.font_filter_style_display, filter = DisplayStyleFilter)
        val STYLE_HANDWRITING = FontPickerFilter("FILTER_STYLE_HANDWRITING", R.string.font_filter_style_handwriting, filter = HandwritingStyleFilter)
        val STYLE_MONOSPACE = FontPickerFilter("FILTER_STYLE_MONOSPACE", R.string.font_filter_style_monospace, filter = MonospaceStyleFilter)
        val STYLE_SANS = FontPickerFilter("FILTER_STYLE_SANS", R.string.font_filter_style_sans, filter = SansStyleFilter)
        val STYLE_SERIF = FontPickerFilter("FILTER_STYLE_SERIF", R.string.font_filter_style_serif, filter = SerifStyleFilter)

        val SORT_RANDOM = FontPickerFilter("FILTER_SORT_RANDOM", R.string.sort_random, sorter = RandomSorter)
        val SORT_ALPHA = FontPickerFilter("FILTER_SORT_ALPHA", R.string.sort_alpha, sorter = AlphaSorter)
        val SORT_ALPHA_REVERSE = FontPickerFilter("FILTER_SORT_ALPHA_R", R.string.sort_alphar, sorter = AlphaReverseSorter)
        val SORT_RECENT = FontPickerFilter("FILTER_SORT_RECENT", R.string.sort_recent, isDefault = true, sorter = RecentSorter)
    }

    /**
     * Ignores both arguments, so every font passes.
     */
    private object AllFontsFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean = true
    }

    private object KeepOrderSorter : (List<FontGroup>, Set<String>) -> List<FontGroup> {
        /**
         * Returns the caller's list instance itself rather than a sorted copy.
         */
        override fun invoke(fonts: List<FontGroup>, recent: Set<String>): List<FontGroup> = fonts
    }

    private object AlphaSorter : (List<FontGroup>, Set<String>) -> List<FontGroup> {
        override fun invoke(fonts: List<FontGroup>, recent: Set<String>): List<FontGroup> {
            return fonts.sortedWith(AlphaComparator)
        }
        /**
         * Compares lowercased family names, so "arial" sorts before "Bodoni". Because sortedWith
         * is stable, names that differ only in case keep their input order.
         */
        object AlphaComparator : Comparator<FontGroup> {
            override fun compare(o1: FontGroup, o2: FontGroup): Int {
                val name1 = o1.familyName.lowercase()
                val name2 = o2.familyName.lowercase()
                return name1.compareTo(name2)
            }
        }
    }

    private object AlphaReverseSorter : (List<FontGroup>, Set<String>) -> List<FontGroup> {
        override fun invoke(fonts: List<FontGroup>, recent: Set<String>): List<FontGroup> {
            return fonts.sortedWith(AlphaReverseComparator)
        }
        object AlphaReverseComparator : Comparator<FontGroup> {
            override fun compare(o1: FontGroup, o2: FontGroup): Int {
                val name1 = o1.familyName.lowercase()
                val name2 = o2.familyName.lowercase()
                // Swapping the operands gives descending order. Ties still keep their input order
                // because the sort is stable.
                return name2.compareTo(name1)
            }
        }
    }

    private object RecentSorter : (List<FontGroup>, Set<String>) -> List<FontGroup> {
        override fun invoke(fonts: List<FontGroup>, recent: Set<String>): List<FontGroup> {
            return fonts.sortedWith(RecentComparator(recent))
        }

        // Orders by negated position in the recent set; fonts not in the set come last
        private class RecentComparator(private val recent: Set<String>) : Comparator<FontGroup> {
            override fun compare(o1: FontGroup, o2: FontGroup): Int {
                // indexOf walks the set in its iteration order and returns -1 when the key is
                // missing, which negates to 1. With recent = {"a","b"}, "a" scores 0, "b" scores
                // -1 and an absent font scores 1. The result is "b", then "a", then the rest, so
                // the last key in iteration order comes first. Each comparison scans the set.
                val r1 = -recent.indexOf(o1.searchKey)
                val r2 = -recent.indexOf(o2.searchKey)
                return r1.compareTo(r2)
            }
        }
    }

    private object RandomSorter : (List<FontGroup>, Set<String>) -> List<FontGroup> {
        override fun invoke(fonts: List<FontGroup>, recent: Set<String>): List<FontGroup> {
            // shuffled uses the default random source and returns a new list, so each call can
            // give a different order.
            return fonts.shuffled()
        }
    }

    private object GoogleSourceFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            // The source filters match one FontGroupSource value each, so every font passes
            // exactly one of them.
            return font.sourceType == FontGroupSource.GOOGLE
        }
    }

    private object LocalSourceFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            return font.sourceType == FontGroupSource.LOCAL
        }
    }

    private object PresetSourceFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            return font.sourceType == FontGroupSource.PRESET
        }
    }

    private object RecentFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            // Uses the same searchKey that RecentComparator looks up, so the recent filter and the
            // recent sort agree on which fonts count as recent.
            return recent.contains(font.searchKey)
        }
    }

    private object SystemSourceFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            return font.sourceType == FontGroupSource.SYSTEM
        }
    }

    private object DisplayStyleFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            // The category test is exact and case-sensitive, while the name test is a
            // case-insensitive substring match. A font can therefore pass several style filters;
            // "Sans Mono" passes both the sans and the monospace filters.
            return font.searchCategory == "display" || font.familyName.contains("display", ignoreCase = true)
        }
    }

    private object HandwritingStyleFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            // Matching only the substring "hand" also admits names such as "Handel" that merely
            // start with those letters.
            return font.searchCategory == "handwriting" || font.familyName.contains("hand", ignoreCase = true)
        }
    }

    private object MonospaceStyleFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            return font.searchCategory == "monospace" || font.familyName.contains("mono", ignoreCase = true)
        }
    }

    private object SansStyleFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            // The category must be exactly "sans-serif". A family name passes with "sans" anywhere
            // in it.
            return font.searchCategory == "sans-serif" || font.familyName.contains("sans", ignoreCase = true)
        }
    }

    private object SerifStyleFilter : (FontGroup, Set<String>) -> Boolean {
        override fun invoke(font: FontGroup, recent: Set<String>): Boolean {
            // Names containing "sans" are excluded, so "PT Sans Serif" does not count as serif by
            // name. A font whose category is "serif" passes whatever its name.
            return font.searchCategory == "serif" || (font.familyName.contains("serif", ignoreCase = true) && !font.familyName.contains("sans", ignoreCase = true))
        }
    }
}
