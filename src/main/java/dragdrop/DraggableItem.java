package dragdrop;

import com.mikepenz.fastadapter.IItem;

/**
 * Implemented by items that can be made draggable.
 */
public interface DraggableItem<T, Item extends IItem> {

    /**
     * @return true if the Item is draggable, else false
     */
    public boolean isDraggable();

    /**
     * defines if the Item is draggable or not
     *
     * @param draggable true if the Item is draggable, else false
     */
    public T withDraggable(boolean draggable);

}
