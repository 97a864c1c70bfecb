/*
 * Stand-in for the support library's LinearLayoutManager: one item to a row in RecyclerView.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
        super(1);
    }

    LinearLayoutManager(int span) {
        super(span);
    }
}
