package entries

/**
 * The header of the selected function's examples, with the function's title.
 */
data class SectionEntry(val title: String) : FormulaEntry
