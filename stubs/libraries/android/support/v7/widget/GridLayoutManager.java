/*
 * Stand-in for the support library's GridLayoutManager: spanCount items to a row in RecyclerView.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    /**
     * The context is ignored, and a span below 1 is not rejected here, unlike the support library,
     * which throws.
     */
    public GridLayoutManager(Context context, int spanCount) {
        super(spanCount);
    }
}
