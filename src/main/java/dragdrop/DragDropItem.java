package dragdrop;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;

/**
 * Draggable item that also carries the touch helper and the view used for dragging.
 */
public interface DragDropItem<T, VH extends RecyclerView.ViewHolder, Item extends IItem> extends DraggableItem<T, Item> {

    /**
     * defines the touch helper which will be used
     *
     * @param touchHelper the touch helper to be used
     */
    public T withTouchCallback(ItemTouchHelper touchHelper);

    /**
     * Get the touch helper which is used
     *
     * @return the touch helper which is used
     */
    public ItemTouchHelper getTouchCallback();

    /**
     * Return the view that should be used to drag on
     *
     * @param dragViewHolder the view holder of the item
     * @return the view to drag on
     */
    public View getDragView(VH dragViewHolder);
}
