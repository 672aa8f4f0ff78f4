/*
 * Five lifecycle notifications with no arguments: init, load, prepare, release and delete.
 */
package callbacks;

public interface LifecycleCallback {
    void onInit();
    void onLoad();
    void onPrepare();
    void onRelease();
    void onDelete();
}
