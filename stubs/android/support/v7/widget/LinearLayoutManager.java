// Stand-in for the old support library's LinearLayoutManager (material-dialogs 0.9.x lays its
// list out with one): see RecyclerView.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
