/*
 * Builds a bottom bar of four tabs (library, editor, my songs, record) from an inflated layout,
 * turns taps on them into listener callbacks, and restyles each tab from its selected flag. A tap
 * goes through handleNavigationBarOptions, which may report a queued pendingTabNavigation instead
 * of the tapped tab. Selection is handled separately: setSelected or switchTab rewrite the four
 * Tab.selected flags, then refreshTabs redraws every tab through setSelectedBackground. Tabs are
 * matched by their localized name string, so an outside Tab only needs the same name as one of the
 * four.
 */
package com.bravelio.jams.views.customViews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bravelio.jams.R
import com.bravelio.jams.interfaces.NavigationBarListener
import com.bravelio.jams.models.Tab

class CustomNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    lateinit var tabLibrary: Tab
    lateinit var tabEditor: Tab
    lateinit var tabMySongs: Tab
    lateinit var tabRecord: Tab
    /**
     * Last tab handed to setSelected or switchTab, stored as the passed instance rather than the
     * matching member tab.
     */
    var actualTab: Tab? = null
    /**
     * The tab most recently reported to the listener through a tap.
     */
    var currentTabNavigation: Tab? = null
    /**
     * Set from outside to queue a destination that the next tap consumes.
     */
    var pendingTabNavigation: Tab? = null

    private var navigationBarListener: NavigationBarListener? = null


    init {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can reach the tab containers.
        layoutInflater.inflate(R.layout.bottom_navigation_bar, this, true)
        orientation = VERTICAL
        navigationBarListener = null
        // Each tab's name is the key that every when block later compares against, so names must
        // stay distinct.
        val nameLibrary = context.getString(R.string.library)
        val layoutBtnLibrary = findViewById<LinearLayout>(R.id.tab_library)
        tabLibrary = Tab(nameLibrary, false, false, layoutBtnLibrary)
        val nameEditor = context.getString(R.string.editor)
        val layoutBtnEditor = findViewById<LinearLayout>(R.id.tab_editor)
        tabEditor = Tab(nameEditor, false, false, layoutBtnEditor)
        val nameMySongs = context.getString(R.string.my_music)
        val layoutBtnMySongs = findViewById<LinearLayout>(R.id.tab_mysongs)
        tabMySongs = Tab(nameMySongs, false, false, layoutBtnMySongs)
        val nameRecord = context.getString(R.string.record)
        val layoutBtnRecord = findViewById<LinearLayout>(R.id.tab_record)
        tabRecord = Tab(nameRecord, false, false, layoutBtnRecord)
        // A null container gets no click listener, and that tab cannot be tapped.
        tabLibrary.containerButton?.setOnClickListener {
            libraryClick()
        }
        tabEditor.containerButton?.setOnClickListener {
            editorClick()
        }
        tabMySongs.containerButton?.setOnClickListener {
            mySongsClick()
        }
        tabRecord.containerButton?.setOnClickListener{
            recordClick()
        }
    }

    private fun libraryClick() {
        handleNavigationBarOptions(tabLibrary)
    }

    private fun editorClick() {
        handleNavigationBarOptions(tabEditor)
    }

    private fun mySongsClick() {
        handleNavigationBarOptions(tabMySongs)
    }

    private fun recordClick(){
        handleNavigationBarOptions(tabRecord)
    }

    /**
     * When a pending tab is queued, a current tab exists, and their names differ, the pending tab
     * is reported and becomes current, and the tapped tab is ignored. For example, with Editor
     * pending and Library current, a tap on Record reports Editor. In every other case the pending
     * tab is dropped and the tapped tab is reported, even if it is already current. Selection
     * flags are not touched here.
     */
    private fun handleNavigationBarOptions(navigationItem: Tab) {
        if(pendingTabNavigation != null && currentTabNavigation != null && pendingTabNavigation!!.name != currentTabNavigation!!.name) {
            currentTabNavigation = pendingTabNavigation
            navigationBarListener?.onClickNavigationItem(pendingTabNavigation!!)
            pendingTabNavigation = null
            return
        }
        pendingTabNavigation = null
        currentTabNavigation = navigationItem
        navigationBarListener?.onClickNavigationItem(navigationItem)
    }

    /**
     * Finds child views by the tags "indicator", "image" and "text"; a missing tag skips that
     * part. A selected record tab shows the stop icon and stop text, and the other three show
     * close. Selected tabs use the selected background, a green indicator and the selected tint.
     * Unselected tabs show their own icon, their name, transparent background and indicator, and
     * the unselected tint. A name matching none of the four leaves the icon null, which clears the
     * image.
     */
    private fun setSelectedBackground(navigationItem: Tab) {
        var tabIcon: Drawable? = null
        var textTab = ""
        val colorDefaultUnselected = ResourcesCompat.getColor(resources, R.color.navigation_item_unselected, null)

        val indicatorNavigation = navigationItem.containerButton?.findViewWithTag<View>("indicator")
        val imageNavigation = navigationItem.containerButton?.findViewWithTag<ImageView>("image")
        val txtNavigation = navigationItem.containerButton?.findViewWithTag<TextView>("text")
        var colorDefaultBackground = 0
        var colorDefaultIndicator = 0
        var colorDefaultIconTintText = 0

        if (navigationItem.selected) {
            when (navigationItem.name) {
                context.getString(R.string.library) -> {
                    tabIcon = context.getDrawable(R.drawable.ic_tab_close)
                    textTab = context.getString(R.string.close)
                }
                context.getString(R.string.editor) -> {
                    tabIcon = context.getDrawable(R.drawable.ic_tab_close)
                    textTab = context.getString(R.string.close)
                }
                context.getString(R.string.my_music) -> {
                    tabIcon = context.getDrawable(R.drawable.ic_tab_close)
                    textTab = context.getString(R.string.close)
                }
                context.getString(R.string.record) -> {
                    tabIcon = context.getDrawable(R.drawable.ic_tab_record_stop)
                    textTab = context.getString(R.string.stop)
                }
            }
            colorDefaultBackground = ContextCompat.getColor(context, R.color.navigation_item_background_selected)
            colorDefaultIndicator = ContextCompat.getColor(context, R.color.green_tab_item_indicator)
            colorDefaultIconTintText = ResourcesCompat.getColor(resources, R.color.navigation_item_selected, null)
        } else {
            when (navigationItem.name) {
                context.getString(R.string.library) -> tabIcon = context.getDrawable(R.drawable.ic_tab_library)
                context.getString(R.string.editor) -> tabIcon = context.getDrawable(R.drawable.ic_tab_editor)
                context.getString(R.string.my_music) -> tabIcon = context.getDrawable(R.drawable.ic_tab_my_music)
                context.getString(R.string.record) -> tabIcon = context.getDrawable(R.drawable.ic_tab_record)
            }
            textTab = navigationItem.name
            colorDefaultBackground = Color.TRANSPARENT
            colorDefaultIndicator = Color.TRANSPARENT
            colorDefaultIconTintText = colorDefaultUnselected
        }

        txtNavigation?.text = textTab
        imageNavigation?.setImageDrawable(tabIcon)
        navigationItem.containerButton?.setBackgroundColor(colorDefaultBackground)
        indicatorNavigation?.setBackgroundColor(colorDefaultIndicator)
        imageNavigation?.setColorFilter(colorDefaultIconTintText)
        txtNavigation?.setTextColor(colorDefaultIconTintText)
    }


    /**
     * Callers that change Tab.selected directly must call this themselves; the two selection
     * methods below already do.
     */
    fun refreshTabs() {
        setSelectedBackground(tabLibrary)
        setSelectedBackground(tabEditor)
        setSelectedBackground(tabMySongs)
        setSelectedBackground(tabRecord)
    }


    /**
     * Clears all four flags, then gives only the named tab the passed value, so at most one tab
     * ends up selected. Passing false, or an unknown name, leaves none selected.
     */
    fun setSelected(tab: Tab, selected: Boolean) {
        tabLibrary.selected = false
        tabEditor.selected = false
        tabMySongs.selected = false
        tabRecord.selected = false
        actualTab = tab
        when (tab.name) {
            context.getString(R.string.library) -> tabLibrary.selected = selected
            context.getString(R.string.editor) -> tabEditor.selected = selected
            context.getString(R.string.my_music) -> tabMySongs.selected = selected
            context.getString(R.string.record) -> tabRecord.selected = selected
        }
        refreshTabs()
    }


    /**
     * Toggles the named tab and clears the other three, so switching to library twice goes from
     * selected to none. An unknown name changes no flag but still redraws.
     */
    fun switchTab(tab: Tab) {
        actualTab = tab
        when (tab.name) {
            context.getString(R.string.library) -> {
                tabLibrary.selected = !tabLibrary.selected
                tabEditor.selected = false
                tabMySongs.selected = false
                tabRecord.selected = false
            }
            context.getString(R.string.editor) -> {
                tabLibrary.selected = false
                tabEditor.selected = !tabEditor.selected
                tabMySongs.selected = false
                tabRecord.selected = false
            }
            context.getString(R.string.my_music) -> {
                tabLibrary.selected = false
                tabEditor.selected = false
                tabMySongs.selected = !tabMySongs.selected
                tabRecord.selected = false
            }
            context.getString(R.string.record) -> {
                tabLibrary.selected = false
                tabEditor.selected = false
                tabMySongs.selected = false
                tabRecord.selected = !tabRecord.selected
            }
        }
        refreshTabs()
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setNavigationBarListener(navigationBarListener: NavigationBarListener) {
        this.navigationBarListener = navigationBarListener
    }

}
