/*
 * Wraps one animator action as a list row for the fast adapter, rendering its property, value and
 * ease on one line and, when asked, a position header above it. Rows compare by action position so
 * that a list of them can be sorted in timeline order. The caller decides through setShowPosition
 * which rows carry the header.
 */
package org.lansaza.lib.editor.animations;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.utils.IdGenerator;

public class AnimatorActionItem extends AbstractItem<AnimatorActionItem, AnimatorActionItem.ActionViewHolder> implements Comparable<AnimatorActionItem> {

    /**
     * A single view type is shared by every row of this class and is drawn once when the class
     * loads.
     */
    private static final int VIEW_TYPE = IdGenerator.nextId();

    private final AnimatorAction action;
    private boolean showPosition = false;

    protected AnimatorActionItem(AnimatorAction action) {
        this.action = action;
    }

    @Override
    public void bindView(ActionViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        Context context = viewHolder.itemView.getContext();
        // For a value of 1.5 the middle part reads 1.5; the two outer labels come from each enum's
        // label method in the row's context.
        viewHolder.textView.setText(String.format("%s -> %s [%s]",
                action.getProperty().label(context),
                action.getValue(),
                action.getEase().label(context)));
        // Passing -1 tells the holder to hide the spacer and divider.
        viewHolder.updatePosition((showPosition) ? action.getPosition() : -1);
    }

    @Override
    public int compareTo(@NonNull AnimatorActionItem animatorActionItem) {
        // Only position is compared, so two actions at the same position compare equal and a
        // stable sort keeps their relative order.
        return Integer.compare(action.getPosition(), animatorActionItem.action.getPosition());
    }

    public AnimatorAction getAction() {
        return action;
    }

    @Override
    public ActionViewHolder getViewHolder(View view) {
        return new ActionViewHolder(view);
    }

    public AnimatorActionItem setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
        return this;
    }

    @Override
    public int getType() {
        return VIEW_TYPE;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.LayoutIds.kw_dialog_animator_entry;
    }

    protected static class ActionViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(AppResources.IdRes.text);
        }

        // A negative position hides the position header
        private void updatePosition(int position) {
            // A position of 40 makes both views visible, and the header text reads 40%.
            itemView.findViewById(AppResources.IdRes.spacer)
                    .setVisibility((position < 0) ? View.GONE : View.VISIBLE);
            itemView.findViewById(AppResources.IdRes.divider)
                    .setVisibility((position < 0) ? View.GONE : View.VISIBLE);
            ((TextView)itemView.findViewById(AppResources.IdRes.position))
                    .setText(String.format("%s%%", position));
        }
    }

}
