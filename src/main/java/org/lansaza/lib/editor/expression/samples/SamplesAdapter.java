/*
 * RecyclerView adapter that shows an array of expression samples. Each row has the expression, its
 * description and a parsed rendering supplied by the listener. View holders route taps, long
 * presses and delete taps back to the adapter, which turns them into SampleActionListener calls.
 * Deleting replaces the array with a copy lacking the item, refreshes the whole list and passes
 * the new array with the adapter's Uri to onSamplesChanged, leaving persistence to the listener.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.LinkedList;
import java.util.List;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.ThemeAttributes;

class SamplesAdapter extends RecyclerView.Adapter<SamplesAdapter.SampleViewHolder> {
    /**
     * Starts empty so that getItemCount and binding work before setSamples is first called.
     */
    private ExpressionSample[] samples = new ExpressionSample[0];
    /**
     * Created lazily on first use and then shared by every view holder.
     */
    private Drawable deleteIcon;
    private SampleActionListener listener;
    private final Context context;
    private final boolean readOnly;
    private final Uri uri;

    public SamplesAdapter(Context context, Uri uri) {
        super();
        this.uri = uri;
        this.context = context;
        this.readOnly = ExpressionSample.isFavesUri(uri);
    }

    /**
     * Returns or creates a drawable to be used as a delete action. This should only be called
     * when readOnly is false.
     *
     * @return Drawable
     */
    private Drawable getDeleteIcon() {
        if (deleteIcon == null) {
            deleteIcon = ThemeAttributes.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_delete, context);
        }
        return deleteIcon;
    }

    /**
     * Remove a sample from the list.
     *
     * @param pos Position to remove
     */
    private void removeSample(int pos) {
        List<ExpressionSample> newSamples = new LinkedList<>();
        // Copies every element except pos. A pos outside the array, such as the -1 that
        // getAdapterPosition returns for a vanished row, copies everything and still notifies the
        // listener.
        for (int i = 0; i < samples.length; i++) {
            if (i == pos) {
                continue;
            }
            newSamples.add(samples[i]);
        }
        setSamples(newSamples.toArray(new ExpressionSample[newSamples.size()]));
        if (listener != null) {
            // Passes the already-replaced array, so the listener sees the list after removal.
            listener.onSamplesChanged(uri, samples);
        }
    }

    /**
     * Notify the action listener about the new action to take
     *
     * @param pos          Position selected
     * @param longAction   True if it's being called by a longpress
     */
    private void notifyItemAction(int pos, boolean longAction) {
        if (listener != null) {
            listener.onItemAction(samples[pos], longAction);
        }
    }

    /**
     * @return The ExpressionSample array currently used
     */
    public ExpressionSample[] getSamples() {
        return samples;
    }

    public int getItemLayoutRes() {
        return AppResources.LayoutIds.kw_grid_list_item_function_sample;
    }

    @Override
    public void onBindViewHolder(SampleViewHolder holder, int position) {
        holder.formatView.setText(samples[position].getExpression());
        holder.descriptionView.setText(samples[position].getDescription());
        holder.parsedView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Without a listener there is nothing to evaluate the expression, so the preview stays
        // blank.
        if (listener == null) {
            holder.parsedView.setText("");
        } else {
            holder.parsedView.setText(listener.getParsedText(samples[position].getExpression()));
        }
    }

    @Override
    public SampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutRes(), parent, false);
        return new SampleViewHolder(view, this);
    }

    public void setListener(SampleActionListener listener) {
        this.listener = listener;
    }

    public void setSamples(ExpressionSample[] samples) {
        this.samples = samples;
        // Refreshes every row; deletions also go through here, so there are no per-item change
        // notifications.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return samples.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same single row type.
        return 0;
    }

    interface SampleActionListener {
        void onItemAction(ExpressionSample sample, boolean longAction);

        CharSequence getParsedText(String sample);

        void onSamplesChanged(Uri uri, ExpressionSample[] samples);
    }

    public static class SampleViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        public final TextView descriptionView;
        public final TextView formatView;
        public final TextView parsedView;
        public final ImageView deleteButton;
        private final SamplesAdapter adapter;

        public SampleViewHolder(View view, SamplesAdapter adapter) {
            super(view);
            descriptionView = view.findViewById(AppResources.IdRes.description);
            formatView = view.findViewById(AppResources.IdRes.format);
            parsedView = view.findViewById(AppResources.IdRes.parsed);
            deleteButton = view.findViewById(AppResources.IdRes.action_delete);
            // Only when the adapter is not read-only is the delete button given the shared icon
            // and made visible. Otherwise it keeps the visibility set by the layout.
            if (!adapter.isReadOnly()) {
                deleteButton.setImageDrawable(adapter.getDeleteIcon());
                deleteButton.setVisibility(View.VISIBLE);
            }
            this.adapter = adapter;
            // Row taps and delete taps share onClick, which tells them apart by view id.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.IdRes.action_delete) {
                adapter.onDeleteClicked(getAdapterPosition());
            } else {
                adapter.onItemClicked(getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            adapter.onItemClicked(getAdapterPosition(), true);
            // Returning true consumes the long press, so it is not also reported as a tap.
            return true;
        }
    }

    private void onDeleteClicked(int adapterPosition) {
        removeSample(adapterPosition);
    }

    private void onItemClicked(int adapterPosition, boolean b) {
        notifyItemAction(adapterPosition, b);
    }

    private boolean isReadOnly() {
        return readOnly;
    }
}
