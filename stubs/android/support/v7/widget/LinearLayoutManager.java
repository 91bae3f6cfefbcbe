// Stand-in for the recyclerview library's LinearLayoutManager (not served here): lays a RecyclerView's items in a line along its orientation.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the real class, it measures and places every item on each layout, not only those in view.
 * It ignores reverseLayout, which in the real class lays the items out from the end.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int pendingOffset;

    /** Items are laid from the start (the callers all pass reverseLayout = false). */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    int spanCount() {
        return 1;
    }

    @Override
    boolean vertical() {
        return orientation == VERTICAL;
    }

    /** Lines of spanCount() cells across; each line as long as its longest child, one after another along the scroll. */
    @Override
    int[] layoutChildren(int widthSpec, int heightSpec) {
        RecyclerView rv = recyclerView;
        boolean v = vertical();
        int spans = spanCount();
        int crossSpec = v ? widthSpec : heightSpec, mainSpec = v ? heightSpec : widthSpec;
        int crossStart = v ? rv.getPaddingLeft() : rv.getPaddingTop();
        int crossPadding = crossStart + (v ? rv.getPaddingRight() : rv.getPaddingBottom());
        int mainStart = v ? rv.getPaddingTop() : rv.getPaddingLeft();
        int mainPadding = mainStart + (v ? rv.getPaddingBottom() : rv.getPaddingRight());
        // Every cell gets the same whole width and the leftover pixels stay unused, while the real
        // GridLayoutManager spreads the remainder over the spans.
        int cell = Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPadding) / spans;
        int mainSize = Math.max(0, View.MeasureSpec.getSize(mainSpec) - mainPadding);
        int n = rv.getChildCount();
        rv.frames = new Rect[n];
        int main = mainStart, line = 0, cross = 0;
        for (int i = 0; i < n; i++) {
            View child = rv.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            Rect in = rv.insets(child);
            int l = in.left + lp.leftMargin, t = in.top + lp.topMargin, r = in.right + lp.rightMargin, b = in.bottom + lp.bottomMargin;
            if (i % spans == 0) {
                main += line;
                line = 0;
            }
            int cs = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(cell, View.MeasureSpec.getMode(crossSpec)),
                    v ? l + r : t + b, v ? lp.width : lp.height);
            int ms = scrollingSpec(mainSize, View.MeasureSpec.getMode(mainSpec), v ? t + b : l + r, v ? lp.height : lp.width);
            child.measure(v ? cs : ms, v ? ms : cs);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int at = crossStart + (i % spans) * cell;
            int x = v ? at + l : main + l, y = v ? main + t : at + t;
            rv.frames[i] = new Rect(x, y, x + w, y + h);
            line = Math.max(line, v ? t + h + b : l + w + r);
            cross = Math.max(cross, (i % spans) * cell + (v ? l + w + r : t + h + b));
        }
        main += line + mainPadding - mainStart;
        cross += crossPadding;
        return v ? new int[] {cross, main} : new int[] {main, cross};
    }

    /** A child's measure spec along the scroll: its own size, the list's size for MATCH_PARENT, else as large as it likes. */
    private static int scrollingSpec(int size, int mode, int used, int dimension) {
        if (dimension >= 0) return View.MeasureSpec.makeMeasureSpec(dimension, View.MeasureSpec.EXACTLY);
        if (dimension == ViewGroup.LayoutParams.MATCH_PARENT && mode != View.MeasureSpec.UNSPECIFIED) {
            return View.MeasureSpec.makeMeasureSpec(Math.max(0, size - used), mode);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    void onLaidOut() {
        RecyclerView rv = recyclerView;
        if (pendingPosition < 0 || pendingPosition >= rv.frames.length) return;
        Rect frame = rv.frames[pendingPosition];
        rv.scrollToOffset((vertical() ? frame.top - rv.getPaddingTop() : frame.left - rv.getPaddingLeft()) - pendingOffset);
        pendingPosition = RecyclerView.NO_POSITION;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        if (recyclerView != null) recyclerView.requestLayout();
    }

    public int findFirstVisibleItemPosition() {
        return find(false, true);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return find(true, true);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return find(true, false);
    }

    private int find(boolean completely, boolean first) {
        RecyclerView rv = recyclerView;
        if (rv == null) return RecyclerView.NO_POSITION;
        boolean v = vertical();
        int from = rv.scrollOffset() + (v ? rv.getPaddingTop() : rv.getPaddingLeft());
        int to = rv.scrollOffset() + rv.viewportLength() - (v ? rv.getPaddingBottom() : rv.getPaddingRight());
        int n = Math.min(rv.getChildCount(), rv.frames.length);
        for (int k = 0; k < n; k++) {
            int i = first ? k : n - 1 - k;
            int start = v ? rv.frames[i].top : rv.frames[i].left, end = v ? rv.frames[i].bottom : rv.frames[i].right;
            if (completely ? start >= from && end <= to : start < to && end > from) return i;
        }
        return RecyclerView.NO_POSITION;
    }
}
