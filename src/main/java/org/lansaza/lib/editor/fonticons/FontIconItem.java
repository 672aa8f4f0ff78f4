/*
 * Shows one icon of an icon set as a FastAdapter list item in a small grid cell. The item keeps
 * the icon set and icon data it was built with. Each time the cell is bound, bindView pushes them,
 * the icon's label and the theme's primary text color into the holder. The holder is built once
 * per view; it hides the layout's title and preview, shrinks the description text and shows the
 * icon set view. Items sort by their IconData.
 */
package org.lansaza.lib.editor.fonticons;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.icons.FontIconSetView;
import org.lansaza.lib.icons.IconData;
import org.lansaza.lib.icons.IconSet;
import org.lansaza.lib.utils.IdGenerator;
import org.lansaza.lib.utils.ThemeAttributes;

public class FontIconItem extends AbstractItem<FontIconItem, FontIconItem.FontIconViewHolder> implements Comparable<FontIconItem> {
    /**
     * Generated once when the class is loaded and returned by getType, so every FontIconItem
     * reports the same view type.
     */
    private static final int TYPE = IdGenerator.nextId();

    private final IconData iconData;
    private final IconSet iconSet;

    protected FontIconItem(@NonNull IconSet iconSet, @NonNull IconData iconData) {
        super();
        this.iconSet = iconSet;
        this.iconData = iconData;
    }

    @Override
    public void bindView(FontIconViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        Context context = holder.itemView.getContext();
        holder.setLabel(iconData.getLabel());
        holder.iconSetView.setIconSet(iconSet);
        holder.iconSetView.setIcon(iconData);
        int color = ThemeAttributes.getThemeColor(context, android.R.attr.textColorPrimary);
        holder.iconSetView.setColor(color);
        // Sets the icon set view to one column for this single-icon cell.
        holder.iconSetView.setColumns(1);
    }

    @Override
    public int compareTo(@NonNull FontIconItem other) {
        // Ordering is handed entirely to IconData, so sorting items follows the order of their
        // icon data.
        return iconData.compareTo(other.iconData);
    }

    public IconData getIconData() {
        return iconData;
    }

    @Override
    public FontIconViewHolder getViewHolder(View view) {
        return new FontIconViewHolder(view);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public int getLayoutRes() {
        return AppResources.LayoutIds.kw_grid_list_item_small;
    }

    static class FontIconViewHolder extends RecyclerView.ViewHolder {
        private final TextView descView;
        private final FontIconSetView iconSetView;

        public FontIconViewHolder(View itemView) {
            super(itemView);
            // The shared small grid layout also has a title and a preview; this cell hides both
            // and uses only the description and the icon set view.
            itemView.findViewById(AppResources.IdRes.title).setVisibility(View.GONE);
            descView = (TextView) itemView.findViewById(AppResources.IdRes.desc);
            // The float-only overload of setTextSize works in scaled pixels, so labels render at
            // 8sp.
            descView.setTextSize(8f);
            iconSetView = (FontIconSetView) itemView.findViewById(AppResources.IdRes.fontset);
            iconSetView.setVisibility(View.VISIBLE);
            itemView.findViewById(AppResources.IdRes.preview).setVisibility(View.GONE);
        }

        public void setLabel(String label) {
            descView.setText(label);
        }
    }
}
