/*
 * Two notifications with no arguments: a collapse and a skip.
 */
package callbacks;

public interface ExpandCallback {
    void onCollapse();
    void onSkip();
}
