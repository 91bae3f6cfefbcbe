// Stand-in for the recyclerview library's LinearSmoothScroller (not served here): where a smooth scroll leaves its target item.
package android.support.v7.widget;

import android.content.Context;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_END = 1;
    public static final int SNAP_TO_ANY = 0;

    public LinearSmoothScroller(Context context) {
    }

    /**
     * Fixed; recyclerview's follows scroll direction.
     */
    protected int getVerticalSnapPreference() {
        return SNAP_TO_ANY;
    }

    protected int getHorizontalSnapPreference() {
        return SNAP_TO_ANY;
    }
}
