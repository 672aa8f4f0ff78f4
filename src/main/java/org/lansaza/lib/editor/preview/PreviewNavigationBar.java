/*
 * Shows the chain of render modules from the preset's root to a given module as a horizontal list
 * of titles, rebuilt whenever the host sets a new module. A tap on an entry goes through a
 * PopCallback, which forwards the entry's position to the host's listener unless the activity is
 * finishing. The adapter reads the shared path list, which only setRenderModule changes.
 */
package org.lansaza.lib.editor.preview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lansaza.lib.render.RenderModule;

/**
 * The path from the preset's root to the module being edited, one entry a level. Tapping an
 * entry goes back up to that level.
 */
public class PreviewNavigationBar extends RecyclerView {

    @Nullable
    private PopCallback popCallback;
    /**
     * Ordered root first; position i is the module i levels below the root.
     */
    private final List<RenderModule> path = new ArrayList<>();

    public PreviewNavigationBar(@NonNull Context context) {
        this(context, null);
    }

    public PreviewNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new PathAdapter());
    }

    public void setPopCallback(@Nullable PopCallback popCallback) {
        this.popCallback = popCallback;
    }

    /** Shows the path from the root down to the module. */
    @SuppressWarnings("NotifyDataSetChanged")
    public void setRenderModule(@Nullable RenderModule module) {
        path.clear();
        // Walks up through parents, so the list is built deepest first, and reversing puts the
        // root at 0. For a module C under B under root A the walk gives C, B, A and the bar shows
        // A, B, C.
        for (RenderModule m = module; m != null; m = m.getParent()) {
            path.add(m);
        }
        Collections.reverse(path);
        getAdapter().notifyDataSetChanged();
        if (!path.isEmpty()) {
            // Scrolls to the deepest entry so the module being edited stays in view on a long
            // path.
            scrollToPosition(path.size() - 1);
        }
    }

    /** Called with the position of the tapped entry, 0 for the root. */
    public interface OnPopListener {
        void onPop(View view, int position);
    }

    /** Passes a tap on an entry to its listener while the activity still runs. */
    public static class PopCallback {
        @NonNull
        private final Activity activity;
        @NonNull
        private final OnPopListener listener;

        public PopCallback(@NonNull Activity activity, @NonNull OnPopListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        void pop(View view, int position) {
            // A tap that arrives while the activity closes is dropped.
            if (!activity.isFinishing()) {
                listener.onPop(view, position);
            }
        }
    }

    private class PathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // 8dp in pixels; at density 2 that is 16.
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView text = (TextView) holder.itemView;
            String title = path.get(position).getTitle();
            // Every entry but the last gets a separator after its title, pointing toward the next
            // level.
            text.setText(position < path.size() - 1 ? title + " \u203A" : title);
            text.setOnClickListener(view -> {
                if (popCallback != null) {
                    // The position is read at tap time, not captured at bind, so it stays right
                    // after the list changes.
                    popCallback.pop(view, holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return path.size();
        }
    }
}
