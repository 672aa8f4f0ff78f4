// Stand-in for the old support library's GridLayoutManager: material-dialogs 0.9.x only asks
// whether its list's layout manager is one.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    /**
     * It takes no span count and lays items out as one list.
     */
    public GridLayoutManager(Context context) {
        super(context);
    }
}
