/*
 * Builds a fixed bar of four tabs and listens to its own tab events. Each tab is a TextView
 * inflated from custom_tab, with a top icon, a label, and the label's string resource id as its
 * tag. The flag fragmentIsShow records which of two looks is active. While the fragment background
 * is shown, the indicator and bar are transparent. While it is hidden, the indicator is green, the
 * bar is half-transparent green and the selected tab is highlighted. Selecting a tab, or
 * reselecting the current one, moves between the two looks and tells the OnSameTabSelectedListener
 * to show or hide the fragment background.
 */
package com.bravelio.jams.views.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.bravelio.jams.JamsApplication;
import com.bravelio.jams.R;

import java.util.Objects;

public class CustomTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener {
    private OnSameTabSelectedListener onSameTabSelectedListener;
    private BaseOnTabSelectedListener baseOnTabSelectedListener;
    /**
     * True from setup until the first reselect, which is then handled as a plain selection.
     */
    private boolean init=false;
    private String nameFragmentSelected="";
    private boolean fragmentIsShow=false;
    public CustomTabLayout(Context context) {
        super(context);
        init();
    }
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * onTabSelected calls this listener without a null check, so it must be set before a tab is
     * selected while fragmentIsShow is true.
     */
    interface OnSameTabSelectedListener{
        void showFragmentBackground();
        void hideFragmentBackground();
    }
    public void addOnSameTabSelectedListener(OnSameTabSelectedListener onSameTabSelectedListener){
        this.onSameTabSelectedListener = onSameTabSelectedListener;
    }

    /**
     * Every constructor runs this, so the four tabs exist as soon as the view is created. Starting
     * with fragmentIsShow true means the first selection switches to the hidden-background look.
     */
    private void init(){
        init=true;
        fragmentIsShow=true;
        for(int i=0; i<4; i++) {
            TabLayout.Tab tab = newTab();
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
            switch (i) {
                case 0:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_library, 0, 0);
                    view.setText(R.string.library);
                    view.setTag(R.string.library);
                    break;
                case 1:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_editor, 0, 0);
                    view.setText(R.string.editor);
                    view.setTag(R.string.editor);
                    break;
                case 2:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_my_music, 0, 0);
                    view.setText(R.string.my_songs);
                    view.setTag(R.string.my_songs);
                    break;
                case 3:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_record, 0, 0);
                    view.setText(R.string.record);
                    view.setTag(R.string.record);
                    break;
            }
            // Loads a new Typeface from the asset path named by font_light for each tab.
            view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), JamsApplication.context.getString(R.string.font_light)));

            tab.setCustomView(view);
            addTab(tab);
        }

        for (int i=0; i<4; i++){
            // Throws NullPointerException if a tab or its custom view is missing.
            Objects.requireNonNull(Objects.requireNonNull(getTabAt(i)).getCustomView()).setSelected(false);
        }

        setSelectedTabIndicatorColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        // Registered after the tabs are added, so tab additions during setup do not reach the
        // callbacks below.
        addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(Tab tab) {
        tab.view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.navigation_item_background_selected));
        // Only the first selection after the fragment background was shown changes the bar's look.
        // While the background is already hidden, switching tabs only moves the highlight, with
        // onTabUnselected clearing the old one.
        if(fragmentIsShow){
            fragmentIsShow=false;
            onSameTabSelectedListener.hideFragmentBackground();
            setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(),R.color.green_tab_item_indicator));
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent50_green_tab_layout));
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
        if(tab != null && tab.view != null)
            tab.view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onTabReselected(Tab tab) {
        // Example: the first reselect after setup runs onTabSelected and clears init. After that,
        // reselects toggle, so with fragmentIsShow false one reselect shows the fragment
        // background and the next hides it again.
        if(init){
            onTabSelected(tab);
            init=false;
            }
        else {
            for (int i = 0; i < 4; i++) {
                // Clears every tab's highlight first; the hide branch puts it back on the
                // reselected tab.
                Objects.requireNonNull(getTabAt(i)).view.setBackgroundColor(Color.TRANSPARENT);
            }
            if (onSameTabSelectedListener != null && !fragmentIsShow) {
                onSameTabSelectedListener.showFragmentBackground();
                setSelectedTabIndicatorColor(Color.TRANSPARENT);
                setBackgroundColor(Color.TRANSPARENT);
                fragmentIsShow=true;
            }
            else {
                // With no listener this branch runs whatever fragmentIsShow is, and only sets it
                // false.
                fragmentIsShow=false;
                if(onSameTabSelectedListener!=null) {
                    onSameTabSelectedListener.hideFragmentBackground();
                    setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.green_tab_item_indicator));
                    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent50_green_tab_layout));
                    tab.view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.navigation_item_background_selected));
                }
            }
        }
    }
}
