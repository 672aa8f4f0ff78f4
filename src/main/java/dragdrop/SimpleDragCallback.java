/*
 * Drag-only ItemTouchHelper callback for FastAdapter lists: swipe directions are zero and onSwiped
 * does nothing. During a drag, onMove records the first source position and the latest target
 * position. clearView then reports that span once to the DragListener and resets both positions to
 * NO_POSITION. Without a listener, onMove moves the item directly in the list's ItemAdapter; with
 * one, onMove only returns the answer from canDropOver.
 */
package dragdrop;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SimpleDragCallback extends ItemTouchHelper.SimpleCallback {
    /**
     * Flag sets to pass to the constructor: all four directions, vertical only (START), or
     * horizontal only (END).
     */
    public static final int DRAG_FLAGS_ALL = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    public static final int DRAG_FLAGS_START = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    public static final int DRAG_FLAGS_END = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    private DragListener callback;
    private int dragFlags;
    private boolean dragEnabled = true;
    private int dragFromPosition = RecyclerView.NO_POSITION;
    private int dragToPosition = RecyclerView.NO_POSITION;

    public SimpleDragCallback() {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        dragFlags = DRAG_FLAGS_START;
    }

    public SimpleDragCallback(int dragFlags) {
        super(dragFlags, 0);
        this.dragFlags = dragFlags;
    }

    public SimpleDragCallback(int flags, DragListener callback) {
        super(flags, 0);
        this.dragFlags = flags;
        this.callback = callback;
    }

    public SimpleDragCallback(DragListener callback) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        dragFlags = DRAG_FLAGS_START;
        this.callback = callback;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        IItem item = FastAdapter.getHolderAdapterItem(source);
        // Positions are tracked only for DraggableItem items that are draggable; for any other
        // item, clearView sees NO_POSITION and reports no move.
        if (item instanceof DraggableItem) {
            if (((DraggableItem) item).isDraggable()) {
                // Only the first source is kept, so the whole span is reported: a drag from 2 with
                // targets 3 and then 4 gives onItemMoved(2, 4), not (3, 4).
                if (dragFromPosition == RecyclerView.NO_POSITION) {
                    dragFromPosition = source.getAdapterPosition();
                }
                dragToPosition = target.getAdapterPosition();
            }
        }

        // No listener: move the item in the adapter at once and accept the drop.
        if (callback == null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            ItemAdapter itemAdapter = null;
            if (adapter instanceof FastItemAdapter) {
                itemAdapter = ((FastItemAdapter) adapter).getItemAdapter();
            } else if (adapter instanceof FastAdapter) {
                itemAdapter = (ItemAdapter) ((FastAdapter) adapter).adapter(0);
            }
            // Any other adapter type has no ItemAdapter to move in, so a listener is required.
            if (itemAdapter == null) {
                throw new RuntimeException("SimpleDragCallback without an callback is only allowed when using the ItemAdapter or the FastItemAdapter");
            }
            itemAdapter.move(itemAdapter.getFastAdapter().getHolderAdapterPosition(source), itemAdapter.getFastAdapter().getHolderAdapterPosition(target));
            return true;
        } else {
            // With a listener, nothing is moved here; returning false refuses this drop target.
            return callback.canDropOver(source.getAdapterPosition(), target.getAdapterPosition());
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // swiping is not handled
    }

    @Override
    public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // DraggableItem items follow their own flag; other items use the flags given at
        // construction.
        IItem item = FastAdapter.getHolderAdapterItem(viewHolder);
        if (item instanceof DraggableItem) {
            if (((DraggableItem) item).isDraggable()) {
                return super.getDragDirs(recyclerView, viewHolder);
            } else {
                //not draggable
                return 0;
            }
        } else {
            return dragFlags;
        }
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Report only when onMove recorded a move and a listener exists; a drag that never reached
        // onMove leaves both positions at NO_POSITION.
        if (dragFromPosition != RecyclerView.NO_POSITION && dragToPosition != RecyclerView.NO_POSITION && callback != null) {
            callback.onItemMoved(dragFromPosition, dragToPosition);
        }
        // Reset so that the next drag records a fresh source position.
        dragFromPosition = dragToPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // follows the flag set through setDragEnabled
        return dragEnabled;
    }

    /**
     * Marker annotation with no members; with SOURCE retention it is discarded after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DragMarker {
    }
}
