/*
 * Shows the pads for the current sound pack, plays sounds when a pad is touched or a ring tap
 * arrives, and animates pads as the audio engine reports playback. Activity-scoped view models
 * supply the sound pack, the playable colours, the editing state, the taps and the colour reports.
 * Observers registered in onResume feed these into the AudioEngine and the PadView list, and
 * onPause removes them. A new AudioEngine is built on each resume and released on pause, so every
 * engine call expects the fragment to be between those two. Loop timing is kept in two fields that
 * engine callbacks update. Recording starts and stops through setIsRecording, and stopping opens a
 * dialog for the recorded file.
 */
package com.bravelio.jams.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.bravelio.jams.JamsApplication
import com.bravelio.jams.R
import com.bravelio.jams.core.AudioEngine
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.interfaces.AudioPlaybackListener
import com.bravelio.jams.interfaces.PadListener
import com.bravelio.jams.models.ColorIdentificationReportItem
import com.bravelio.jams.models.ColorUI
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.Preset
import com.bravelio.jams.models.Ring
import com.bravelio.jams.models.Sound
import com.bravelio.jams.models.SoundPack
import com.bravelio.jams.models.SoundType
import com.bravelio.jams.models.Tap
import com.bravelio.jams.utils.CoreUtils
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.viewmodel.SoundPacksViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.customViews.PadView
import com.bravelio.jams.views.fragments.dialogs.RecordOptionsDialogFragment
import kotlin.math.roundToInt
import org.jetbrains.anko.runOnUiThread

class PadsFragment: Fragment(), PadListener, AudioPlaybackListener {

    companion object {
        /**
         * Pads at positions 0 to 7 go in the bottom container and the rest in the top one:
         * position 7 is bottom, 8 is top.
         */
        const val BOTTOM_PADS_COUNT = 8
    }

    private var mAudioManager: AudioManager? = null

    private var isEditing = false
    /**
     * Wall-clock milliseconds at which the current loop cycle began; 0 means no loop is timed. It
     * is set in onPlay and onMeasureStarted, and cleared by onAllLoopsStopped, stopAllSounds and
     * onResume.
     */
    private var loopsStartedTime = 0L
    /**
     * Measures counted since loops started; -1 means none yet, and onPlay reads -1 as 0.
     */
    private var currentLoopNumber = -1

    private var soundPacksViewModel: SoundPacksViewModel? = null
    private var padsViewModel: PadsViewModel? = null
    private var ringsViewModel: RingsViewModel? = null

    lateinit private var audioEngine: AudioEngine

    /**
     * Filled in playable-colour order by refreshPadViews, so padViews[i] shows entry i of the
     * list; colorIdentificationReportReceived indexes it that way.
     */
    private var padViews = ArrayList<PadView>()

    /**
     * Changed only through setIsRecording, so engine start and stop calls stay paired.
     */
    var isRecording = false

    /**
     * Set while paused; onResume passes it to setIsRecording once the new engine exists, then
     * clears it.
     */
    var toRecording = false

    private lateinit var sessionManager: SessionManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pads, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.run {
            // Taken from the activity, so these view models are shared with the activity's other
            // fragments and outlive this one.
            this@PadsFragment.soundPacksViewModel = ViewModelProviders.of(this).get(SoundPacksViewModel::class.java)

            this@PadsFragment.padsViewModel = ViewModelProviders.of(this).get(PadsViewModel::class.java)

            this@PadsFragment.ringsViewModel = ViewModelProviders.of(this).get(RingsViewModel::class.java)

            padsViewModel?.soundPackViewModel = soundPacksViewModel
        }
        this@PadsFragment.mAudioManager = this.activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        this@PadsFragment.sessionManager = SessionManager(requireContext())

        // The mute icon starts from the saved setting.
        val resource = if (sessionManager.getMuteAudio()) R.drawable.ic_muted else R.drawable.ic_unmuted
        this.requireView().findViewById<ImageView>(R.id.muteImage).setImageResource(resource)

        val activity = getActivity() as MainActivity?
        val helpHeaderContainer = activity!!.findViewById<LinearLayout>(R.id.headerHelp)
        val connectButton = activity.findViewById<ImageView>(R.id.connectImageView)

        helpHeaderContainer.y = CoreUtils.dpToPx(connectButton.y.toInt()).toFloat()

        var helpLocation = IntArray(2)
        if (activity.findViewById<ImageView>(R.id.helpImage) != null)
            activity.findViewById<ImageView>(R.id.helpImage).getLocationOnScreen(helpLocation)

        var muteLocation = IntArray(2)
        if (activity.findViewById<ImageView>(R.id.muteImage) != null)
            activity.findViewById<ImageView>(R.id.muteImage).getLocationOnScreen(muteLocation)

        val helpContainer = activity.findViewById<LinearLayout>(R.id.helpContainer)
        // Offset in dp: 70 while the help container still sits at y 0, else 30. At density 2.0, 70
        // becomes 140 px.
        val pixelYOffset: Int = if (helpContainer.y == 0.0f) 70 else 30
        val density = resources.displayMetrics.density
        val pixelsInScreen = (pixelYOffset * density).roundToInt()

        // Each container is placed that many pixels below its icon's on-screen top; if an icon is
        // not found, its location stays 0 and only the offset is used.
        activity.findViewById<LinearLayout>(R.id.helpContainer).y = helpLocation[1] + pixelsInScreen.toFloat()
        activity.findViewById<LinearLayout>(R.id.muteContainer).y = muteLocation[1] + pixelsInScreen.toFloat()
    }

    private fun muteAudio() {
        this.requireView().findViewById<ImageView>(R.id.muteImage).setImageResource(R.drawable.ic_muted)
        // Needs audioEngine, so it is reachable only through the mute listener set in
        // initObservers after the engine exists.
        padsViewModel?.muteAudio(audioEngine)
    }

    private fun unmuteAudio() {
        this.requireView().findViewById<ImageView>(R.id.muteImage).setImageResource(R.drawable.ic_unmuted)
        padsViewModel?.unmuteAudio(audioEngine)
    }

    override fun onResume() {
        super.onResume()
        // The previous engine was released in onPause; initObservers must run after this line
        // because its observers call the engine.
        audioEngine = AudioEngine(JamsApplication.context)
        audioEngine.playbackListener = this
        initObservers()

        // The new engine has no loops running, so loop timing starts over.
        loopsStartedTime = 0
        currentLoopNumber = -1
        setIsRecording(toRecording)
        toRecording = false
    }

    override fun onPause() {
        super.onPause()
        // Stopping here runs stopRecording, which takes the file and shows the dialog before the
        // engine is released below.
        if (isRecording) {
            setIsRecording(false)
        }
        audioEngine.release()
        removeObservers()
    }

    private fun enableHelpOverlay() {
        (getActivity() as MainActivity).showHelpOverlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::audioEngine.isInitialized) audioEngine.release()     // a pads screen restored when the phone turns is replaced before it resumes
    }

    /**
     * Lets the activity detach observers and listeners before it removes this fragment.
     */
    fun willRemoveFromActivity() {
        this.removeObservers()
    }

    private fun initObservers() {
        soundPacksViewModel?.currentSoundPack?.observe(this, Observer {
            // With no pack, the view model is asked to load the embedded one rather than leaving
            // the engine without a pack.
            if (it == null) {
                soundPacksViewModel?.loadEmbeddedSoundPack()
            } else {
                load(it)
            }
        })
        // Each new list rebuilds every pad and loads every sound.
        padsViewModel?.playableColors?.observe(this, Observer {
            soundPacksViewModel?.currentSoundPack?.value?.let { pack -> load(pack) }    // before its sounds, or it unloads them
            refreshPadViews(it)
            loadSounds(it)
        })
        padsViewModel?.isEditing?.observe(this, Observer {
            it?.let {
                this.isEditing = it
                refreshEditingStatus()
            }
        })
        padsViewModel?.editedPlayableColor?.observe(this, Observer {
            it?.let {
                // Only values flagged as edited reload that pad's sound and redraw it.
                if (it.isEdited) {
                    playableColorEdited(it)
                }
            }
        })
        ringsViewModel?.latestTap?.observe(this, Observer {
            it?.let { tapReceived(it) }
        })
        ringsViewModel?.colorIdentificationReport?.observe(this, Observer {
            it?.let { colorIdentificationReportReceived(it) }
        })
        // the buttons' listeners, removed with the observers when the screen pauses
        this.requireView().findViewById<Button>(R.id.resetColorsButton).setOnClickListener {
            resetColorsConfiguration()
        }
        this.requireView().findViewById<ImageView>(R.id.helpImage).setOnClickListener {
            enableHelpOverlay()
        }
        this.requireView().findViewById<ImageView>(R.id.muteImage).setOnClickListener {
            // The toggle direction comes from the saved setting, not from the icon.
            if (sessionManager.getMuteAudio()) {
                unmuteAudio()
            } else {
                muteAudio()
            }
        }
    }

    private fun removeObservers() {
        soundPacksViewModel?.currentSoundPack?.removeObservers(this)
        padsViewModel?.playableColors?.removeObservers(this)
        padsViewModel?.isEditing?.removeObservers(this)
        padsViewModel?.editedPlayableColor?.removeObservers(this)
        ringsViewModel?.latestTap?.removeObservers(this)
        ringsViewModel?.colorIdentificationReport?.removeObservers(this)
        // The report list is also emptied, so a later observer that receives the current value
        // gets no stale entries.
        ringsViewModel?.colorIdentificationReport?.value?.clear()
        // Listeners are cleared only when all three views are found.
        if (this.requireView().findViewById<Button>(R.id.resetColorsButton) != null &&
           this.requireView().findViewById<ImageView>(R.id.muteImage) != null &&
           this.requireView().findViewById<ImageView>(R.id.helpImage) != null ) {
            this.requireView().findViewById<Button>(R.id.resetColorsButton).setOnClickListener(null)
            this.requireView().findViewById<ImageView>(R.id.muteImage).setOnClickListener(null)
            this.requireView().findViewById<ImageView>(R.id.helpImage).setOnClickListener(null)
        }
    }

    private fun load(soundPack: SoundPack) {
        audioEngine.setCurrentSoundPack(soundPack)
    }

    private fun loadSounds(playableColors: java.util.ArrayList<PlayableColor>?) {
        playableColors?.forEach {
            // When loadSound returns -1, the sound's audioPlayerId is set to -1.
            if (audioEngine.loadSound(it) == -1) {
                it.sound?.audioPlayerId = -1
            }
        }
    }

    private fun addPadView(playableColor: PlayableColor?, position: Int) {
        context?.run {
            val padView = PadView(this, null)
            val shouldAddToBottomContainer = position < BOTTOM_PADS_COUNT

            padView.playableColor = playableColor
            padView.position = position
            padView.padListener = this@PadsFragment

            // Added to padViews in call order before going into a container, which keeps list
            // index equal to position.
            padViews.add(padView)
            if (shouldAddToBottomContainer) {
                this@PadsFragment.requireView().findViewById<LinearLayout>(R.id.bottomPadsContainer).addView(padView)
            } else {
                this@PadsFragment.requireView().findViewById<LinearLayout>(R.id.topPadsContainer).addView(padView)
            }
            padView.render()
        }
    }

    private fun removePadViews() {
        this.requireView().findViewById<LinearLayout>(R.id.topPadsContainer).removeAllViews()
        this.requireView().findViewById<LinearLayout>(R.id.bottomPadsContainer).removeAllViews()
        padViews.clear()
    }

    /**
     * Pads are rebuilt from scratch, then editing is applied again because the new PadViews'
     * colours need isEditable set.
     */
    private fun refreshPadViews(playableColors: java.util.ArrayList<PlayableColor>?) {
        this.removePadViews()
        playableColors?.forEachIndexed { i, playableColor ->
            addPadView(playableColor, i)
        }
        refreshEditingStatus()
    }

    private fun playableColorEdited(playableColor: PlayableColor) {
        val padView = this.getPadView(playableColor)
        audioEngine.loadSound(playableColor)
        padView?.render()
    }

    private fun playSound(playableColor: PlayableColor) {
        playableColor.sound?.run {
            // Starting a loop while the engine's mapSoundsCopy is non-empty first stops everything
            // and forces unmute, both in the icon and in the saved setting.
            if (this.type == SoundType.LOOP.value && audioEngine.mapSoundsCopy.size > 0) {

                stopAllSounds()

                this@PadsFragment.requireView().findViewById<ImageView>(R.id.muteImage).setImageResource(R.drawable.ic_unmuted)
                sessionManager.setMuteAudio(false)
            }
        }
        audioEngine.startPlaying(playableColor)
    }

    private fun tapReceived(tap: Tap) {
        // Classification id 255 is a tap on a colour that matched no pad
        if (tap.colorClassificationId == 255.toShort() && tap.tapIntensity != Ring.TapIntensity.NO_TAP) {
            // A one-off sound is built for the unmatched colour and played on a PlayableColor
            // tinted with the tap's RGB.
            val sound = Sound()
            sound.audioPlayerId = 255
            sound.name = "Null color"
            sound.type = 0
            sound.soundPath = "nil_sound.wav"
            sound.volume = 1f
            playSound(PlayableColor(12, false, ColorUI(tap.red, tap.green, tap.blue), sound))
        } else if (!isEditing && tap.colorClassificationId >= 0) {
            val playableColor = getPlayableColor(tap.colorClassificationId.toInt())
            playableColor?.run {
                this.sound?.let {
                    // NO_TAP acts as a release: a sustainable sound fades out and its pad's pulse
                    // ends, and a non-sustainable one is left alone.
                    if (tap.tapIntensity == Ring.TapIntensity.NO_TAP) {
                        if (it.sustainable) {
                            audioEngine.fadeOut(it)
                            getPadView(this)?.releasePulse()
                        }
                    } else {
                        playSound(this)
                    }
                }
            }
        }
    }

    private fun resetColorsConfiguration() {
        padsViewModel?.resetColorsConfiguration()
        // The palette is cleared before the rings are reset.
        ringsViewModel?.colorPalette = null
        ringsViewModel?.resetAllRingsColorPalette()
    }

    private fun colorIdentificationReportReceived(colorIdentificationReport: ArrayList<ColorIdentificationReportItem>) {
        for (item in colorIdentificationReport) {
            // Each item's index picks a pad, which is disabled and redrawn unless it shows the
            // colour being edited. For example, index 3 disables padViews[3] while a different
            // colour is being edited.
            val index = item.index?.toInt()
            val currentEditColor = padsViewModel?.editingPlayableColor?.value
            if (index != null && currentEditColor != padViews.get(index).playableColor) {
                padViews.get(index).playableColor?.isEnabled = false
                padViews.get(index).render()
            }
        }
    }

    private fun getPadView(playableColor: PlayableColor?): PadView? {
        // Matches with ==, so a null argument finds the first pad without a colour, and the result
        // is null when no pad matches.
        return padViews.firstOrNull { it.playableColor == playableColor }
    }

    override fun onBeat(loopingColors: Array<PlayableColor?>) {
        // The pad animations are run on the UI thread.
        context?.runOnUiThread {
            padViews.forEach { padView ->
                if (loopingColors.contains(padView.playableColor)) {
                    padView.animateSoundPlaying()
                }
            }
        }
    }

    override fun onMeasureStarted(loopingColors: Array<PlayableColor?>) {
        // Only a measure with loops playing advances the count, so the first one takes
        // currentLoopNumber from -1 to 0.
        if (loopingColors.isNotEmpty()) {
            loopsStartedTime = System.currentTimeMillis()
            currentLoopNumber += 1
        }
    }

    override fun onPlay(playableColor: PlayableColor) {
        val sound = playableColor.sound
        if (sound != null && sound.type == SoundType.LOOP.value) {
            // If no measure has begun yet, the first loop sets the start time so the pad animation
            // has a reference.
            if (loopsStartedTime == 0L) {
                loopsStartedTime = System.currentTimeMillis()
            }
            // This local shadows the field and only maps -1 to 0 for the animation.
            var currentLoopNumber = if (this@PadsFragment.currentLoopNumber == -1) 0 else this@PadsFragment.currentLoopNumber

            getPadView(playableColor)?.startAnimatingLoop(loopsStartedTime, currentLoopNumber)

            var activity = getActivity() as MainActivity
            // While recording, each loop start restarts the activity's background animation.
            if (isRecording) {
                activity.backgroundAnimation.cancel()
                activity.animateBackground()
            }
        } else if (sound != null && sound.sustainable) {
            getPadView(playableColor)?.startPulse()
        } else {
            getPadView(playableColor)?.animateSoundPlaying()
        }
    }

    override fun onStop(playableColor: PlayableColor) {
        val padView = getPadView(playableColor)
        playableColor.sound?.run {
            // Only loops have an animation to stop here; a pulse ends in onTapReleased or
            // tapReceived.
            if (this.type == SoundType.LOOP.value && padView != null) {
                padView.stopAnimatingLoop()
            }
        }
    }

    override fun onAllLoopsStopped() {
        // Same reset as onResume, so the next loop starts timing from measure 0.
        loopsStartedTime = 0L
        currentLoopNumber = -1
    }

    private fun refreshAllPads() {
        padViews.forEach {
            it.render()
        }
    }

    private fun refreshEditingStatus() {
        // Editability is kept on each colour, and the pads read it when redrawn at the end.
        padViews.forEach {
            it.playableColor?.isEditable = this.isEditing
        }
        if (isEditing) {
            this@PadsFragment.requireView().findViewById<Button>(R.id.resetColorsButton).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the button's layout space, so the pads do not shift when editing
            // toggles.
            this@PadsFragment.requireView().findViewById<Button>(R.id.resetColorsButton).visibility = View.INVISIBLE
        }
        refreshAllPads()
    }

    private fun getPlayableColor(position: Int): PlayableColor? {
        val playableColors = padsViewModel?.playableColors?.value
        // getOrNull gives null for an id past the list's end, for example 20 with 16 colours.
        return playableColors?.getOrNull(position)
    }

    override fun onEdit(padView: PadView) {
        padView.playableColor?.let {
            // Pads with no colour cannot enter editing.
            padsViewModel?.setEditing(it)
        }
    }

    override fun onDisable(padView: PadView) {
        TODO("not implemented")
    }

    override fun onTap(padView: PadView) {
        padView.playableColor?.let {
            playSound(it)
        }
    }

    /**
     * Mirrors the NO_TAP branch of tapReceived for touch releases.
     */
    override fun onTapReleased(padView: PadView) {
        padView.playableColor?.run {
            this.sound?.let {
                if (it.sustainable) {
                    audioEngine.fadeOut(it)
                    padView.releasePulse()
                }
            }
        }
    }

    public fun setIsRecording(isRecording: Boolean) {
        // Only a change acts: true after false starts the engine recording, and false after true
        // stops it. Repeating the same value just stores it, so onResume with toRecording false
        // does nothing.
        if (!isRecording && this.isRecording) {
            stopRecording()
        } else if (isRecording && !this.isRecording) {
            audioEngine.startRecording()
        }
        this.isRecording = isRecording
    }

    private fun stopRecording() {
        // The engine is stopped first to get the file path; recorded data is cleaned only when the
        // dialog is dismissed.
        val filePath = audioEngine.stopRecording()
        stopAllSounds()
        // With no fragment manager, no dialog is shown.
        fragmentManager?.run {
            val dialogFragment = RecordOptionsDialogFragment.newInstance(filePath, audioEngine.getCurrentSoundPack()?.artworkPath)
            dialogFragment.onDismiss = {
                audioEngine.cleanRecordedData()
            }
            FragmentHelper.showDialogFragment(this, dialogFragment)
        }
    }

    /**
     * Sound ids are gathered in pad order; pads without a sound or id are skipped, so the list can
     * be shorter than the pad count.
     */
    public fun getCurrentPadsPreset(): Preset {
        val preset = Preset()
        preset.name = "custom"
        val sounds = ArrayList<String>()
        padViews.forEach {
            it.playableColor?.sound?.let {
                it.id?.let {
                    sounds.add(it)
                }
            }
        }
        preset.soundIDs = sounds
        return preset
    }

    fun stopAllSounds() {
        // Loop animations stop on every pad before the engine stops, then loop timing resets as in
        // onAllLoopsStopped.
        padViews.forEach {
            it.stopAnimatingLoop()
        }
        audioEngine.stopAllSounds()
        currentLoopNumber = -1
        loopsStartedTime = 0
    }
}
