// Stand-in for the old support library's ContextCompat, which material-dialogs 0.9.x calls and no
// registry serves beside androidx: androidx.core's ContextCompat does the work.
package android.support.v4.content;

/** The static helpers of androidx.core's ContextCompat, under the old name. */
public class ContextCompat extends androidx.core.content.ContextCompat {
}
