// Stand-in for the design library's TabLayout (not served here): a row of tabs with a selection indicator, optionally turning a ViewPager.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs split the width equally and never scroll, and XML tab attributes are ignored, unlike the
 * design library's TabLayout, a HorizontalScrollView with a scrollable mode that reads attributes
 * such as tabIndicatorColor.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private final List<BaseOnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicator = new Paint();
    private Tab selected;
    private ViewPager viewPager;

    public interface BaseOnTabSelectedListener<T extends Tab> {
        void onTabSelected(T tab);

        void onTabUnselected(T tab);

        void onTabReselected(T tab);
    }

    public interface OnTabSelectedListener extends BaseOnTabSelectedListener<Tab> {
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedArray accent = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        indicator.setColor(accent.getColor(0, Color.BLACK));
        accent.recycle();
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        tabs.add(tab);
        addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (setSelected) tab.select();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void removeAllTabs() {
        removeAllViews();
        tabs.clear();
        selected = null;
    }

    public void addOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicator.setColor(color);
        invalidate();
    }

    /** One tab per page, titled by the adapter; a tab turns the pager and a page change selects its tab. */
    public void setupWithViewPager(ViewPager pager) {
        // Each call adds new listeners without removing those from an earlier pager or call,
        // unlike the library, which detaches them; the library also accepts null to unlink, where
        // this stub needs a pager.
        viewPager = pager;
        pager.addOnPageChangeListener(position -> {
            Tab tab = getTabAt(position);
            if (tab != null && tab != selected) tab.select();
        });
        pager.addOnAdapterChangeListener((view, oldAdapter, newAdapter) -> populateFromPager());
        populateFromPager();
    }

    private void populateFromPager() {
        removeAllTabs();
        FragmentStatePagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) addTab(newTab().setText(adapter.getPageTitle(i)), false);
        Tab current = getTabAt(viewPager.getCurrentItem());
        if (current != null) current.select();
    }

    void selectTab(Tab tab) {
        Tab old = selected;
        if (tab == old) {
            for (BaseOnTabSelectedListener listener : new ArrayList<>(listeners)) listener.onTabReselected(tab);
            return;
        }
        if (old != null) {
            old.view.setSelected(false);
            for (BaseOnTabSelectedListener listener : new ArrayList<>(listeners)) listener.onTabUnselected(old);
        }
        selected = tab;
        tab.view.setSelected(true);
        invalidate();
        if (viewPager != null) viewPager.setCurrentItem(tab.getPosition());
        for (BaseOnTabSelectedListener listener : new ArrayList<>(listeners)) listener.onTabSelected(tab);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected == null) return;
        // The 2dp bar jumps straight to the selected tab, where the library slides it and follows
        // page scrolling.
        int height = Math.round(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(selected.view.getLeft(), getHeight() - height, selected.view.getRight(), getHeight(), indicator);
    }

    public static class Tab {
        public final FrameLayout view;
        private final TabLayout parent;
        private final TextView label;
        private CharSequence text;
        private View customView;

        Tab(TabLayout parent) {
            this.parent = parent;
            view = new FrameLayout(parent.getContext());
            label = new TextView(parent.getContext());
            label.setGravity(Gravity.CENTER);
            view.addView(label);
            view.setOnClickListener(v -> select());
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            label.setText(text);
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setCustomView(View customView) {
            this.customView = customView;
            view.removeAllViews();
            view.addView(customView != null ? customView : label);
            return this;
        }

        public int getPosition() {
            return parent.tabs.indexOf(this);
        }

        public void select() {
            if (getPosition() >= 0) parent.selectTab(this);
        }
    }
}
