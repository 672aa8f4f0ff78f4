/*
 * Shows each icon set as a grid card with its label, icon count and a font preview, and reports
 * taps to a listener. setIconSets replaces the whole list and refreshes it. Each bound card stores
 * its IconSet as the view tag, and the single onClick reads that tag back to call the listener.
 */
package org.lansaza.lib.editor.dialogs;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.R;
import org.lansaza.lib.icons.FontIconSetView;
import org.lansaza.lib.icons.IconSet;

public class IconSetAdapter extends RecyclerView.Adapter<IconSetAdapter.IconSetViewHolder>
        implements View.OnClickListener {

    private static final String LOG_TAG = AppLog.tagFor(IconSetAdapter.class);

    private List<IconSet> iconSets;
    private IconSetSelectedListener listener;

    /**
     * Receives the set whose card was tapped.
     */
    protected interface IconSetSelectedListener {
        void onIconSetSelected(IconSet iconSet);
    }

    static class IconSetViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView descriptionView;
        private final FontIconSetView fontIconSetView;

        /**
         * Reuses a generic grid item layout. The font preview is shown, while the package frame,
         * preview image, pro badge and menu button are hidden because this card uses none of them.
         */
        public IconSetViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            fontIconSetView = (FontIconSetView) view.findViewById(R.id.fontset);
            fontIconSetView.setVisibility(View.VISIBLE);

            view.findViewById(R.id.pkg_frame).setVisibility(View.GONE);
            view.findViewById(R.id.preview).setVisibility(View.GONE);
            view.findViewById(R.id.pro_only).setVisibility(View.GONE);
            view.findViewById(R.id.btn_menu).setVisibility(View.GONE);
        }

        public void setDescription(String description) {
            descriptionView.setText(description);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    @Override
    public IconSetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kw_grid_list_item, parent, false);

        return new IconSetViewHolder(view);
    }

    public void setListener(@Nullable IconSetSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is accepted and shows zero items.
     */
    public void setIconSets(@Nullable List<IconSet> iconSets) {
        this.iconSets = iconSets;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return iconSets == null ? 0 : iconSets.size();
    }

    @Override
    public void onBindViewHolder(IconSetViewHolder holder, int position) {
        // Positions with no list or a null entry are left unbound.
        if (iconSets == null) {
            return;
        }
        final IconSet set = iconSets.get(position);
        if (set == null) {
            return;
        }

        // The tag lets the shared onClick find the tapped set without a listener per position.
        holder.itemView.setTag(set);
        holder.itemView.setOnClickListener(this);
        holder.setTitle(set.getLabel());
        holder.setDescription(String.format("%s icons", set.size()));
        holder.fontIconSetView.setIconSet(set);
        holder.fontIconSetView.setColor(Color.WHITE);
        // The preview is drawn white on a nearly opaque dark gray, eight icons per row.
        holder.fontIconSetView.setBackgroundColor(0xEE222222);
        holder.fontIconSetView.setColumns(8);
    }

    @Override
    public void onClick(@NonNull View view) {
        // Taps with no listener, or on a view without an IconSet tag, are only logged.
        if (listener != null && view.getTag() != null && view.getTag() instanceof IconSet) {
            listener.onIconSetSelected((IconSet) view.getTag());
        } else {
            AppLog.warn(LOG_TAG, "Unhandled touch on view: " + view);
        }
    }
}
