package entries

import androidx.annotation.DrawableRes

/**
 * A function of the list, by its name, with its title and description.
 */
data class FunctionEntry(
    val name: String,
    val title: String,
    val description: String,
    @DrawableRes val icon: Int
) : FormulaEntry
