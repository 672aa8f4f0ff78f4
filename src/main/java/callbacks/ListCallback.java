/*
 * Single notification that delivers a loaded list of string items.
 */
package callbacks;

import java.util.List;

public interface ListCallback {
    void onListLoaded(List<String> items);
}
