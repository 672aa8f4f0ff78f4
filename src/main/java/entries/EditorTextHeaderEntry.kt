package entries

import androidx.annotation.StringRes

/**
 * The header on top of the function list.
 */
data class EditorTextHeaderEntry(@StringRes val title: Int) : FormulaEntry
