/*
 * Wraps one Requirement as a FastAdapter list row that shows its icon, title and description in
 * the kw_list_item layout. The view holder looks up the three views once when it is created. Each
 * time the row is bound, bindView pushes the requirement's current values into those views through
 * static helpers. The item type is drawn once per class load, so every RequirementItem shares one
 * view type and rows can reuse each other's holders.
 */
package org.lansaza.lib.editor.validate;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.IdGenerator;

public class RequirementItem extends AbstractItem<RequirementItem, RequirementItem.RequirementViewHolder> {

    private final Requirement requirement;

    /**
     * FastAdapter uses getType to decide which rows may share a view holder, so this value must
     * differ from the other item types in the same adapter.
     */
    private static final int itemType = IdGenerator.nextId();

    public RequirementItem(@NonNull Requirement requirement) {
        this.requirement = requirement;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.LayoutIds.kw_list_item;
    }

    @Override
    public void bindView(@NonNull RequirementViewHolder holder, @NonNull List<Object> payloads) {
        super.bindView(holder, payloads);
        RequirementViewHolder.bindIcon(holder, requirement.getIcon());
        RequirementViewHolder.bindDescription(holder, requirement.getDescription());
        RequirementViewHolder.bindTitle(holder, requirement.getTitle());
    }

    @NonNull
    public Requirement getRequirement() {
        return requirement;
    }

    @Override
    public @NonNull RequirementItem.RequirementViewHolder getViewHolder(@NonNull View v) {
        return new RequirementViewHolder(v);
    }

    @Override
    public int getType() {
        return itemType;
    }

    protected static class RequirementViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView description;
        private final TextView title;

        public RequirementViewHolder(@NonNull View view) {
            super(view);
            // Clears the row background so whatever lies behind the list shows through.
            view.setBackgroundColor(Color.TRANSPARENT);
            icon = view.findViewById(AppResources.IdRes.icon);
            description = view.findViewById(AppResources.IdRes.desc);
            title = view.findViewById(AppResources.IdRes.title);
        }

        static void bindDescription(RequirementViewHolder holder, String s) {
            holder.setDescription(s);
        }

        static void bindIcon(RequirementViewHolder holder, Drawable icon) {
            holder.setIcon(icon);
        }

        static void bindTitle(RequirementViewHolder holder, String s) {
            holder.setTitle(s);
        }

        private void setDescription(@NonNull String s) {
            description.setText(s);
        }

        private void setIcon(@Nullable final Drawable drawable) {
            // A null drawable sets the icon to GONE rather than INVISIBLE, so the text takes its
            // space. A recycled holder keeps its old image, but the view stays hidden until a
            // non-null drawable is bound and made visible again.
            icon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
            if (drawable != null) {
                icon.setImageDrawable(drawable);
            }
        }

        private void setTitle(@NonNull String s) {
            title.setText(s);
        }


    }
}
