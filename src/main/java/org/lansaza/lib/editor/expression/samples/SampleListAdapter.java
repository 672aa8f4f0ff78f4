/*
 * Shows a list of samples as theme-colored cards, each with a name, description and icon, and
 * reports taps to one optional listener. setSamples swaps the whole array and rebinds every row.
 * Each view holder listens for clicks on its own card and hands the tapped position back to the
 * adapter. The adapter then looks that position up in the current array and passes the sample to
 * the listener. Every row uses the same horizontal grid layout and view type.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.ThemeAttributes;

/**
 * A list adapter for {@link BaseSample}
 */
class SampleListAdapter extends RecyclerView.Adapter<SampleListAdapter.SampleViewHolder> {

    private final Context context;
    /**
     * Starts as an empty array, so getItemCount returns 0 and nothing binds before setSamples is
     * called.
     */
    private BaseSample[] samples = new BaseSample[0];
    private OnSampleClickListener listener;

    public SampleListAdapter(Context context) {
        this.context = context;
    }

    private void onItemClicked(int position) {
        if (listener != null) {
            // Looks the sample up by the clicked position in the current array; with no listener
            // registered the click is dropped.
            listener.onSampleClick(samples[position]);
        }
    }

    /**
     * Ignores viewType: every row uses the same horizontal grid item layout, which matches the
     * single type 0 from getItemViewType.
     */
    public int getLayoutId(int viewType) {
        return AppResources.LayoutIds.kw_grid_list_item_horizontal;
    }

    @Override
    public void onBindViewHolder(SampleViewHolder holder, int position) {
        // The card color is read again from the theme on each bind, using the row view's own
        // context.
        Context context = holder.itemView.getContext();
        ((CardView)holder.itemView).setCardBackgroundColor(ThemeAttributes
                .getThemeColor(context, AppResources.AttrRes.kustomSampleCardBackground));
        holder.titleView.setText(samples[position].getName());
        holder.descView.setText(samples[position].getDescription());
        holder.iconView.setImageDrawable(samples[position].getIcon(this.context));
    }

    @Override
    public SampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false);
        return new SampleViewHolder(view, this);
    }

    public void setOnSampleClickListener(OnSampleClickListener listener) {
        this.listener = listener;
    }

    public void setSamples(BaseSample[] samples) {
        this.samples = samples;
        // Replaces the whole array and asks for a full rebind, so callers pass the complete list
        // each time rather than a change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return samples.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    interface OnSampleClickListener {
        void onSampleClick(BaseSample sample);
    }

    public static class SampleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SampleListAdapter adapter;
        public final TextView titleView;
        public final TextView descView;
        public final ImageView iconView;

        public SampleViewHolder(View itemView, SampleListAdapter adapter) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(AppResources.IdRes.title);
            this.descView = (TextView) itemView.findViewById(AppResources.IdRes.desc);
            this.iconView = (ImageView) itemView.findViewById(AppResources.IdRes.icon);
            this.adapter = adapter;
            // The holder is its own click listener; it forwards the current adapter position to
            // the adapter, which finds the sample.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            this.adapter.onItemClicked(getAdapterPosition());
        }

    }
}
