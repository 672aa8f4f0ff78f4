package entries

/**
 * An example of a function: its description, its formula and the formula's result now.
 */
data class ExampleEntry(
    val description: String,
    val format: String,
    val result: String
) : FormulaEntry
