// Stand-in for the recyclerview library's RecyclerView (not served here): a scrolling container that creates, binds and lays out a view holder per item.
package android.support.v7.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The real RecyclerView attaches only the items in view and recycles the rest. This stub instead
 * creates and binds a holder for every item and keeps them all as children, so a child's index is
 * its adapter position. It rebinds every item after any data change or size change. It scrolls by
 * moving the view's own scroll position, and it has no fling and no item animations.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final SparseArray<List<ViewHolder>> pool = new SparseArray<>();
    private final State state = new State();
    private final int touchSlop;
    private boolean dirty;
    private int boundWidth = -1, boundHeight = -1;
    private float lastTouch;
    private boolean dragging;
    /** Where the layout manager placed each child, in content coordinates, and the content's length along the scroll. */
    Rect[] frames = new Rect[0];
    int extent;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        recycleAll();
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) adapter.views.add(this);
        dataChanged();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) this.layout.recyclerView = null;
        this.layout = layout;
        if (layout != null) layout.recyclerView = this;
        dataChanged();
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    /** Only a hint that lets the real RecyclerView skip work; nothing to skip here. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        dataChanged();
    }

    public int getChildAdapterPosition(View child) {
        return child.getParent() == this ? indexOfChild(child) : NO_POSITION;
    }

    public int getChildLayoutPosition(View child) {
        return getChildAdapterPosition(child);
    }

    void dataChanged() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    private void recycleAll() {
        for (ViewHolder holder : holders) {
            // Here onViewRecycled runs only when the adapter has no stable ids, while the real
            // RecyclerView calls it for every holder it recycles.
            if (!adapter.hasStableIds()) adapter.onViewRecycled(holder);
            if (pool.get(holder.itemViewType) == null) pool.put(holder.itemViewType, new ArrayList<ViewHolder>());
            // The pool has no limit per view type, while the real RecycledViewPool keeps five
            // holders of each type by default.
            pool.get(holder.itemViewType).add(holder);
        }
        holders.clear();
        removeAllViewsInLayout();
    }

    /** Makes a bound child for every item, reusing the holders of the last pass. */
    private void populate() {
        recycleAll();
        state.itemCount = adapter.getItemCount();
        for (int position = 0; position < state.itemCount; position++) {
            int type = adapter.getItemViewType(position);
            List<ViewHolder> free = pool.get(type);
            ViewHolder holder = free != null && !free.isEmpty() ? free.remove(free.size() - 1) : adapter.createViewHolder(this, type);
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params == null) params = generateDefaultLayoutParams();
            if (!checkLayoutParams(params)) params = generateLayoutParams(params);
            addViewInLayout(holder.itemView, -1, params, true);
        }
        dirty = false;
    }

    /** The sum of the decorations' offsets around a child. */
    Rect insets(View child) {
        Rect sum = new Rect(), one = new Rect();
        for (ItemDecoration decoration : decorations) {
            one.setEmpty();
            decoration.getItemOffsets(one, child, this, state);
            sum.set(sum.left + one.left, sum.top + one.top, sum.right + one.right, sum.bottom + one.bottom);
        }
        return sum;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        if (adapter == null || layout == null) return;
        if (dirty || width != boundWidth || height != boundHeight) {
            populate();
            boundWidth = width;
            boundHeight = height;
        }
        int[] content = layout.layoutChildren(widthSpec, heightSpec);
        extent = layout.vertical() ? content[1] : content[0];
        setMeasuredDimension(resolveSize(content[0], widthSpec), resolveSize(content[1], heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < frames.length; i++) {
            getChildAt(i).layout(frames[i].left, frames[i].top, frames[i].right, frames[i].bottom);
        }
        if (layout != null) layout.onLaidOut();
        scrollToOffset(scrollOffset());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) decoration.onDraw(canvas, this, state);
    }

    int scrollOffset() {
        return layout != null && layout.vertical() ? getScrollY() : getScrollX();
    }

    int viewportLength() {
        return layout != null && layout.vertical() ? getHeight() : getWidth();
    }

    void scrollToOffset(int offset) {
        offset = Math.max(0, Math.min(offset, extent - viewportLength()));
        // The real RecyclerView ignores scrollTo and offsets its children instead, so its
        // getScrollX and getScrollY stay 0. Here the view itself scrolls, and the children keep
        // their content coordinates.
        if (layout != null && layout.vertical()) scrollTo(0, offset); else scrollTo(offset, 0);
    }

    void smoothScrollTo(SmoothScroller scroller) {
        int position = scroller.getTargetPosition();
        if (position < 0 || position >= frames.length) return;
        boolean vertical = layout.vertical();
        int snap = !(scroller instanceof LinearSmoothScroller) ? LinearSmoothScroller.SNAP_TO_ANY : vertical
                ? ((LinearSmoothScroller) scroller).getVerticalSnapPreference() : ((LinearSmoothScroller) scroller).getHorizontalSnapPreference();
        Rect frame = frames[position];
        int start = vertical ? frame.top - getPaddingTop() : frame.left - getPaddingLeft();
        int end = vertical ? frame.bottom + getPaddingBottom() - getHeight() : frame.right + getPaddingRight() - getWidth();
        int from = scrollOffset();
        int to = snap == LinearSmoothScroller.SNAP_TO_START ? start : snap == LinearSmoothScroller.SNAP_TO_END ? end
                : from > start ? start : from < end ? end : from;
        // The animation runs for ValueAnimator's default duration whatever the distance, while the
        // real LinearSmoothScroller takes longer for longer distances.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> scrollToOffset((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    /** Follows a finger along the scrolling axis once it has moved past the touch slop. */
    private boolean drag(MotionEvent event) {
        if (layout == null) return false;
        float at = layout.vertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = at;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(at - lastTouch) > touchSlop && extent > viewportLength()) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollToOffset(scrollOffset() + Math.round(lastTouch - at));
                    lastTouch = at;
                }
                break;
            default:
                // Lifting the finger just ends the drag, with no fling, unlike the real
                // RecyclerView, which keeps scrolling with the release velocity.
                dragging = false;
        }
        return dragging;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return layout != null ? layout.generateLayoutParams(getContext(), attrs) : new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return layout != null ? layout.generateLayoutParams(params) : new LayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return layout != null ? layout.checkLayoutParams(params) : params instanceof LayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        public void onViewRecycled(VH holder) {
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) view.dataChanged();
        }

        final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.itemViewType = viewType;
            return holder;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Measures the children and fills {@link RecyclerView#frames}; returns the content's width and height. */
        abstract int[] layoutChildren(int widthSpec, int heightSpec);

        abstract boolean vertical();

        void onLaidOut() {
        }

        public void startSmoothScroll(SmoothScroller smoothScroller) {
            if (recyclerView != null) recyclerView.smoothScrollTo(smoothScroller);
        }

        public LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
            return new LayoutParams(context, attrs);
        }

        public LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) params) : new LayoutParams(params);
        }

        public boolean checkLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof LayoutParams;
        }
    }

    public abstract static class SmoothScroller {
        private int targetPosition = NO_POSITION;

        public int getTargetPosition() {
            return targetPosition;
        }

        public void setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class ItemAnimator {
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
