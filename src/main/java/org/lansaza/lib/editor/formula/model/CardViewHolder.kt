package org.lansaza.lib.editor.formula.model

import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.editor.formula.widget.FormulaExampleListCard

/**
 * Holds one card of the formula editor's example list.
 */
open class CardViewHolder<T : FormulaExampleListCard>(val card: T) : RecyclerView.ViewHolder(card)
