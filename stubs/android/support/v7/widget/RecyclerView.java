// Stand-in for the old support library's RecyclerView, which material-dialogs 0.9.x lists its
// items in (its layouts name it) and no registry serves beside androidx: androidx's RecyclerView
// under the old name, with the old adapter, holder, layout manager and scroll listener types
// that the library's code is compiled against.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        super.setAdapter(adapter);
    }

    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
    }

    @Override
    public LayoutManager getLayoutManager() {
        return (LayoutManager) super.getLayoutManager();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        super.addOnScrollListener(listener);
    }

    /** The library's adapters make and bind holders of the old type. */
    public abstract static class Adapter<VH extends ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {

        @NonNull
        @Override
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        @Override
        public abstract void onBindViewHolder(@NonNull VH holder, int position);
    }

    public abstract static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** The library lays its list out in one column: the old layout manager is a linear one. */
    public static class LayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

        public LayoutManager(Context context) {
            super(context);
        }
    }

    /** Hands androidx's scroll events on to the old listener's method. */
    public abstract static class OnScrollListener extends androidx.recyclerview.widget.RecyclerView.OnScrollListener {

        /**
         * Unlike the support listener, this one has no onScrollStateChanged taking the old
         * RecyclerView, so scroll state changes reach only androidx's method.
         */
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrolled(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
            // Scroll events from a view that is not this old-named RecyclerView never reach the
            // old-typed onScrolled.
            if (recyclerView instanceof RecyclerView) {
                onScrolled((RecyclerView) recyclerView, dx, dy);
            }
        }
    }
}
