/*
 * Reports a completed move and decides whether a drop target is allowed.
 */
package dragdrop;

public interface DragListener {
    void onItemMoved(int fromPosition, int toPosition);

    boolean canDropOver(int currentPosition, int targetPosition);
}
