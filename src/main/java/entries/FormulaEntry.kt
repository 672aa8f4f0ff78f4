package entries

/**
 * An entry of the formula editor's example list: a header, a function, a function's section
 * header or one of its examples.
 */
interface FormulaEntry
