/*
 * Hosts the pads screen and wires the bottom navigation, the rings and the edit dialogs together.
 * onCreate gets the sound pack, pads and rings view models scoped to this activity, shows the pads
 * fragment and starts observing: a new current sound pack is pushed into the pads, and a non-null
 * colour under edit opens the pad edit dialog. Tab changes go through showSelectedTab, which
 * derives the editing, recording and panel states from whichever tabs are selected, and the pad
 * edit callbacks clear the edited colour again.
 */
package com.bravelio.jams.views.activities

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View

import com.bravelio.android.convenience.BravelioUtilities
import com.bravelio.jams.R
import com.bravelio.jams.extensions.gone
import com.bravelio.jams.extensions.visible
import com.bravelio.jams.interfaces.MainActivityListener
import com.bravelio.jams.models.ColorIdentificationReportItem
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.Tab
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.viewmodel.SoundPacksViewModel
import com.bravelio.jams.views.adapters.viewpagers.MySongsViewPagerAdapter
import com.bravelio.jams.views.fragments.LibraryFragment
import com.bravelio.jams.views.fragments.PadsFragment
import com.bravelio.jams.views.fragments.dialogs.EditPlayableColorDialogFragment
import com.bravelio.jams.views.fragments.dialogs.OnConfirmDialogListener
import com.bravelio.jams.views.fragments.dialogs.OnPadEditedListener
import com.bravelio.jams.views.fragments.dialogs.RingDisconnectedFragment
import com.bravelio.jams.views.fragments.dialogs.RingsManagerDialog
import com.bravelio.jams.views.fragments.dialogs.SaveDialogFragment
import com.bravelio.jams.views.fragments.dialogs.SavePendingChangesConfirmDialog
import com.bravelio.jams.views.fragments.dialogs.SettingsDialogFragment

import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList

/** The main screen: the pads, the navigation bar with its panels, the rings and the settings **/
class MainActivity : BaseActivity(), MainActivityListener, OnPadEditedListener, RingsViewModel.DisconnectHandlerListener {

    lateinit var backgroundAnimation: ValueAnimator

    private lateinit var padsFragment: PadsFragment
    private lateinit var soundPacksViewModel: SoundPacksViewModel
    private lateinit var padsViewModel: PadsViewModel
    private lateinit var ringsViewModel: RingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        BravelioUtilities().initSdk(this)

        soundPacksViewModel = ViewModelProviders.of(this).get(SoundPacksViewModel::class.java)
        padsViewModel = ViewModelProviders.of(this).get(PadsViewModel::class.java)
        ringsViewModel = ViewModelProviders.of(this).get(RingsViewModel::class.java)
        // Lets the rings view model call disconnectLowBattery here when a ring drops.
        ringsViewModel.disconnectHandler = this

        padsFragment = PadsFragment()
        FragmentHelper.showFragment(supportFragmentManager, padsFragment, R.id.padsContainer)

        navigationBar.setNavigationBarListener(this)
        navigationBar.refreshTabs()
        connectImageView.setOnClickListener { onConnectClicked() }
        settingsImageView.setOnClickListener { onSettingsClicked() }
        helpOverlay.setOnClickListener { helpOverlay.gone() }
        // Animates from the selected navigation colour to the normal background; animateBackground
        // replays it from the start.
        backgroundAnimation = ObjectAnimator.ofArgb(backgroundView, "backgroundColor",
                getColor(R.color.navigation_item_background_selected), getColor(R.color.background))

        // the pads play the current sound pack: the one last chosen in the library, else the embedded one
        soundPacksViewModel.currentSoundPack.observe(this, Observer { padsViewModel.setCurrentSoundPack(it) })
        // Null is ignored, so resetting the value in padEditingFinished does not reopen the
        // dialog.
        padsViewModel.editingPlayableColor.observe(this, Observer { it?.let { showPadEditDialog() } })
        // Called after the observers are attached, so the loaded pack reaches the pads through
        // them.
        soundPacksViewModel.loadDefaultSoundPack()
    }

    override fun onResume() {
        super.onResume()
        // The rings are told of every foreground and background change; on pause they are told
        // before the activity's own pause runs.
        ringsViewModel.applicationDidBecomeActive()
    }

    override fun onPause() {
        ringsViewModel.applicationWillResignActive()
        super.onPause()
    }

    fun showHelpOverlay() {
        helpOverlay.visible()
    }

    fun animateBackground() {
        backgroundAnimation.start()
    }

    fun switchToMySongsTab(switch: Boolean) {
        // switch selects or deselects My Songs, then every panel is refreshed from the new
        // selection.
        navigationBar.setSelected(navigationBar.tabMySongs, switch)
        showSelectedTab()
    }

    override fun onClickNavigationItem(tab: Tab) {
        navigationBar.switchTab(tab)
        showSelectedTab()
    }

    override fun onCancelPendingTab() {
        navigationBar.pendingTabNavigation = null
    }

    /** Editor edits the pads, Record records them, Library and My Music open their panels over the pads */
    private fun showSelectedTab() {
        // isEditing is read before setEditing updates it, which is how leaving the editor tab is
        // detected; the save question is asked only on that transition.
        if (padsViewModel.isEditing.value == true && !navigationBar.tabEditor.selected) askToSavePendingChanges()
        padsViewModel.setEditing(navigationBar.tabEditor.selected)
        padsFragment.setIsRecording(navigationBar.tabRecord.selected)
        if (navigationBar.tabLibrary.selected) {
            // A fresh LibraryFragment replaces the panel on every call while Library stays
            // selected.
            FragmentHelper.showFragment(supportFragmentManager, LibraryFragment(), R.id.panelContainer)
        }
        panelContainer.visibility = if (navigationBar.tabLibrary.selected) View.VISIBLE else View.GONE
        if (navigationBar.tabMySongs.selected) {
            // Likewise, a new adapter is set each time this runs with My Songs selected,
            // rebuilding its pages.
            mySongsViewPager.adapter = MySongsViewPagerAdapter(supportFragmentManager)
        }
        mySongsViewPager.visibility = if (navigationBar.tabMySongs.selected) View.VISIBLE else View.GONE
    }

    /** Leaving the editor with the pads' sounds changed: save them as a custom pack under a name, or discard them */
    private fun askToSavePendingChanges() {
        // Nothing is asked without a current pack, or when hasUnsavedChanges is false or null.
        val soundPack = soundPacksViewModel.currentSoundPack.value ?: return
        if (soundPack.hasUnsavedChanges != true) return
        val confirm = SavePendingChangesConfirmDialog()
        confirm.onConfirmDialogListener = object : OnConfirmDialogListener {
            override fun onPositiveButtonClicked() {
                val save = SaveDialogFragment()
                // The name dialog starts with the pack's current name.
                save.value = soundPack.name
                save.onTextInputListener = object : SaveDialogFragment.OnTextInputListener {
                    override fun onTextEntered(text: String) {
                        // The current pad layout is stored under the "custom" preset key before
                        // saving under the entered name; when presets is null, no preset is
                        // stored.
                        soundPack.hasUnsavedChanges = false
                        soundPack.presets?.put("custom", padsFragment.getCurrentPadsPreset())
                        soundPacksViewModel.saveChanges(soundPack, text)
                    }

                    // Cancelling the name leaves the pack marked unsaved, so the question returns
                    // the next time the editor is left.
                    override fun onCancel() {}
                }
                FragmentHelper.showDialogFragment(supportFragmentManager, save)
            }

            override fun onNegativeButtonClicked() = padsViewModel.discardChanges()
        }
        FragmentHelper.showDialogFragment(supportFragmentManager, confirm)
    }

    override fun onConnectClicked() {
        FragmentHelper.showDialogFragment(supportFragmentManager, RingsManagerDialog())
    }

    /** A ring lost to a low battery in play; the rings manager, when open, tells it with its "plug in" notice */
    override fun disconnectLowBattery() {
        if (supportFragmentManager.fragments.none { it is RingsManagerDialog }) {
            FragmentHelper.showDialogFragment(supportFragmentManager, RingDisconnectedFragment())
        }
    }

    override fun onSettingsClicked() {
        FragmentHelper.showDialogFragment(supportFragmentManager, SettingsDialogFragment())
    }

    private fun showPadEditDialog() {
        val dialog = EditPlayableColorDialogFragment()
        dialog.editPadListener = this
        FragmentHelper.showDialogFragment(supportFragmentManager, dialog)
    }

    override fun padColorChanged(playableColor: PlayableColor, colorIdentificationReport: ArrayList<ColorIdentificationReportItem>) {
        // A changed colour alters the palette the rings must recognise, so the pads' active
        // palette is sent to the rings before the edit state is cleared.
        ringsViewModel.setActiveColorPalette(padsViewModel.getActiveColorPalette())
        padEditingFinished()
    }

    override fun padSoundChanged() {
        padEditingFinished()
    }

    override fun padEditingFinished() {
        // Set directly rather than posted, so this must run on the main thread; both edit
        // callbacks end here.
        padsViewModel.editingPlayableColor.value = null
    }
}
