/*
 * Shows a row of action buttons in a LoaderCard. bind empties the header_action_buttons container
 * and hides it when the entry has no buttons. It then inflates one MaterialButton per button,
 * sizes it by weight and margins, sets its text and icon, and sends its id to onActionClick on
 * click. unbind empties the container again so a reused card keeps no old buttons.
 */
package org.lansaza.lib.loader.model

import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.loader.data.ActionHeaderButtons
import org.lansaza.lib.loader.widget.LoaderCard
import pe.R

class ActionButtonsHolder(private val card: LoaderCard, private val onActionClick: (String) -> Unit) :
    PresetViewHolder<LoaderCard>(card) {

    override fun unbind() {
        super.unbind()
        card.findViewById<LinearLayout>(R.id.header_action_buttons)!!.removeAllViews()
    }

    fun bind(
        entry: ActionHeaderButtons
    ) {
        val holder = card.findViewById<LinearLayout>(R.id.header_action_buttons)!!
        // Emptying first means binding twice does not add a second set of buttons.
        holder.removeAllViews()
        holder.visibility = if (entry.buttons.isEmpty()) {
            GONE
        } else {
            VISIBLE
        }

        entry.buttons.forEachIndexed { i, button ->
            val inflater = LayoutInflater.from(card.context)
            // Passing the container with attachToRoot false gives the inflater a parent for its
            // layout params, and the button is added explicitly at the end of the loop.
            val actionButton =
                inflater.inflate(
                    R.layout.k_loader_card_button,
                    card.findViewById(R.id.header_action_buttons),
                    false
                ) as MaterialButton

            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            // With width 0, each button's share of the row comes from its weight, which is
            // 1/spans; for example, spans 4 gives 0.25.
            lp.weight = 1f / entry.spans
            // Only the first button gets a 12dp start margin and only the last gets a 12dp end
            // margin, so a single button gets both.
            lp.marginStart = (if (i == 0) 12.dpToPx else 0.dpToPx).toInt()
            lp.marginEnd = (if (i + 1 == entry.buttons.size) 12.dpToPx else 0.dpToPx).toInt()
            actionButton.layoutParams = lp

            actionButton.setText(button.titleRes)
            // The null branch clears any icon left on the inflated view.
            button.iconRes?.let {
                actionButton.setIconResource(it)
            } ?: actionButton.setIcon(null)

            actionButton.setOnClickListener {
                onActionClick(button.id)
            }

            card.findViewById<LinearLayout>(R.id.header_action_buttons)!!.addView(
                actionButton
            )
        }
    }
}
