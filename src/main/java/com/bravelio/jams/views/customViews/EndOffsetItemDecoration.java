/*
 * Adds a gap after the last item of a RecyclerView driven by a LinearLayoutManager and paints a
 * drawable in that gap. The gap goes to the right in horizontal lists and below in vertical ones.
 * Its size is a fixed pixel count or the drawable's intrinsic size. getItemOffsets stores the
 * orientation in mOrientation and onDraw reads it, so drawing relies on offsets having been
 * computed for the last item first.
 */
package com.bravelio.jams.views.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Objects;

public class EndOffsetItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Set only when getItemOffsets handles the last item. Until then it is 0, which equals
     * LinearLayoutManager.HORIZONTAL.
     */
    private int mOrientation;
    private int mOffsetPx;
    private Drawable mOffsetDrawable;
    public EndOffsetItemDecoration(int offsetPx) {
        mOffsetPx = offsetPx;
    }
    /**
     * With this constructor mOffsetPx stays 0, so the drawable's size sets the gap.
     */
    public EndOffsetItemDecoration(Drawable offsetDrawable) {
        mOffsetDrawable = offsetDrawable;
    }
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        // position = 0-based index , itemCount=length of the list.
        if (position != itemCount - 1)
            return;
        // Only the last adapter position reaches here; for example, with 10 items only position 9
        // gets the gap. The cast throws if the layout manager is not a LinearLayoutManager, and
        // requireNonNull throws if none is set.
        mOrientation = ((LinearLayoutManager) Objects.requireNonNull(parent.getLayoutManager())).getOrientation();
        // if orientation == HORIZONTAL then set right offset
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // A positive pixel count wins over the drawable. With neither, the rect is left as the
            // superclass set it.
            if (mOffsetPx > 0)
                outRect.right = mOffsetPx;
            else if (mOffsetDrawable != null)
                outRect.right = mOffsetDrawable.getIntrinsicWidth();
            // if orientation == VERTICAL then set bottom offset
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            if (mOffsetPx > 0)
                outRect.bottom = mOffsetPx;
            else if (mOffsetDrawable != null)
                outRect.bottom = mOffsetDrawable.getIntrinsicHeight();
        }
    }
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // if mOffsetDrawable is null or the list's final item is not laid out then we have nothing else to do
        if (mOffsetDrawable == null || parent.getChildCount() == 0
                || parent.getChildAdapterPosition(parent.getChildAt(parent.getChildCount() - 1)) != state.getItemCount() - 1)
            return;
        if (mOrientation == LinearLayoutManager.HORIZONTAL)
            drawOffsetHorizontal(c, parent);
        else if (mOrientation == LinearLayoutManager.VERTICAL)
            drawOffsetVertical(c, parent);
    }
    private void drawOffsetHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        // onDraw has checked that the last attached child is the list's last item. Example: child
        // right 500, right margin 8 and drawable width 24 give a drawable spanning x 508 to 532,
        // across the padded height.
        View child = parent.getChildAt(parent.getChildCount() - 1);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int left = child.getRight() + params.rightMargin;
        final int right = left + mOffsetDrawable.getIntrinsicWidth();
        mOffsetDrawable.setBounds(left, top, right, bottom);
        mOffsetDrawable.draw(c);
    }
    private void drawOffsetVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        View child = parent.getChildAt(parent.getChildCount() - 1);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + mOffsetDrawable.getIntrinsicHeight();
        mOffsetDrawable.setBounds(left, top, right, bottom);
        mOffsetDrawable.draw(c);
    }
}
