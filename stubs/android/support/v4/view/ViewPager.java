// Stand-in for the support library's ViewPager (not served here): shows the adapter's current page fragment; a fling turns the page.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real ViewPager, its page-change listener has only onPageSelected and no scroll
 * callbacks. Pages do not follow a drag: only a fling that is faster sideways than up or down
 * turns the page, by one.
 */
public class ViewPager extends FrameLayout {
    private FragmentStatePagerAdapter adapter;
    private int currentItem;
    private boolean childScrolls;
    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> adapterChangeListeners = new ArrayList<>();
    private final GestureDetector swipes = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
            setCurrentItem(currentItem + (velocityX < 0 ? 1 : -1));
            return true;
        }
    });

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, FragmentStatePagerAdapter oldAdapter, FragmentStatePagerAdapter newAdapter);
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real ViewPager makes up no id, and its fragment pager adapters need one.
        if (getId() == NO_ID) setId(generateViewId());
    }

    public FragmentStatePagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        FragmentStatePagerAdapter old = this.adapter;
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null && adapter.getCount() > 0) adapter.showItem(this, 0);
        for (OnAdapterChangeListener listener : new ArrayList<>(adapterChangeListeners)) listener.onAdapterChanged(this, old, adapter);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem) return;
        currentItem = item;
        adapter.showItem(this, item);
        for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) listener.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListeners.add(listener);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        childScrolls = disallow;
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) childScrolls = false;
        super.dispatchTouchEvent(event);
        if (!childScrolls) swipes.onTouchEvent(event);
        return true;
    }
}
