/*
 * A dialog that records an audio sample, or shows song audio passed in its arguments, draws it as
 * a waveform, and lets the user play, crop, save, delete or discard it. onViewCreated picks the
 * Mode from the arguments, wires the buttons and the drag listener for the two crop handles, and
 * then calls initObservers, which binds RecordingViewModel LiveData to the waveform, seek bar and
 * buttons. The screen positions of the dragged handles are turned into the startedPoint and
 * endPoint percentages that playback uses. updateButtons rebuilds every control from the view
 * model's recording and playing state. Recording starts only once RECORD_AUDIO is granted, either
 * directly or through the PermissionFragment callback.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.Manifest
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import com.bravelio.jams.R
import com.bravelio.jams.core.AudioFormat
import com.bravelio.jams.extensions.gone
import com.bravelio.jams.extensions.visible
import com.bravelio.jams.models.Song
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.PadsViewModel
import com.bravelio.jams.viewmodel.RecordingViewModel
import com.bravelio.jams.views.customViews.WaveFormView
import com.bravelio.jams.views.fragments.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_record_options.*
import org.jetbrains.anko.imageResource

/**
 * Implements PermissionListener so that the permission dialog shown by showRecordPermission can
 * call back into onContinueButtonPressed.
 */
class RecordOptionsDialogFragment : BaseDialogFragment(), PermissionFragment.PermissionListener {

    /**
     * Called from the onDismiss override after the base class has handled the dismissal.
     */
    var onDismiss: ((DialogInterface?) -> Unit)? = null
    /**
     * Notified only when the user confirms discarding the changes in attemptClose.
     */
    var editPadListener: OnPadEditedListener? = null
    var audioData: FloatArray? = null
    internal lateinit var padsViewModel: PadsViewModel
    internal lateinit var recordingViewModel: RecordingViewModel
    /**
     * Crop bounds as percentages of the waveform width. They default to the full range (0 to 100)
     * and are passed to playStopRecordedSample; startedPoint is also written into the seek bar
     * progress.
     */
    internal var startedPoint = 0
    internal var endPoint = 100
    /**
     * Stays SAMPLE unless onViewCreated finds ARG_AUDIO_DATA in the arguments.
     */
    var mode = Mode.SAMPLE
    /**
     * Read by updateSongOptions: null shows the save button, while any value shows share instead.
     */
    private var song: Song? = null
    val handler = Handler()

    /**
     * event.x and event.y are relative to the drop target, so adding its left and top gives
     * coordinates in the target's parent. The horizontal offset depends on which handle is being
     * dragged. For example, left 20 and event.x 300 give x 260 for the first handle and 280 for
     * the second.
     */
    private fun getTouchPositionFromDragEvent(itemView: View, event: DragEvent): Point {
        val rItem = Rect()
        val localState = event.localState as View
        itemView.getGlobalVisibleRect(rItem)
        return if (localState == requireView().findViewById<ImageView>(R.id.cropImageView)) {
            Point(itemView.left + Math.round(event.x) - 60, itemView.top + Math.round(event.y))
        } else {
            Point(itemView.left + Math.round(event.x) - 40, itemView.top + Math.round(event.y))
        }
    }

    /**
     * Starts a drag only on ACTION_DOWN and only when a recording exists. The touched handle is
     * passed as localState, which lets the drag listener tell which handle moved.
     */
    private fun cropImageOnTouchListener(): (View, MotionEvent) -> Boolean =
        { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN && recordingViewModel.existsRecording()) {
                //setup drag
                val shadowBuilder = View.DragShadowBuilder(view)
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    view.startDragAndDrop(null, shadowBuilder, view, 0)
                } else {
                    view.startDrag(null, shadowBuilder, view, 0)
                }
                true
            } else {
                false
            }
        }

    /**
     * Both rects are in global screen coordinates, so they can be compared directly. Example: a
     * waveform spanning 0..1000 and a handle whose right edge is at 550 give 100 - ((1000 - 500) *
     * 100) / 1000 = 50. Integer division truncates the result, and negative values are raised to
     * 0.
     */
    private fun calculateStartPercentage(): Int {
        val wavePreview = Rect()
        requireView().findViewById<WaveFormView>(R.id.waveFormView).getGlobalVisibleRect(wavePreview)
        val cropRect1 = Rect()
        requireView().findViewById<ImageView>(R.id.cropImageView).getGlobalVisibleRect(cropRect1)
        val waveFrameRight =
            wavePreview.right - wavePreview.left
        val percentage =
            100 - ((wavePreview.right - (cropRect1.right - 50)) * 100) / waveFrameRight

        return if (percentage < 0) {
            0
        } else {
            percentage
        }
    }

    /**
     * Measured from the second handle's left edge plus 50. Example: a waveform spanning 0..1000
     * and a handle left edge at 650 give 100 - ((1000 - 700) * 100) / 1000 = 70. Unlike the start
     * value, this result is not clamped.
     */
    private fun calculateEndPercentage(): Int {
        val wavePreview = Rect()
        requireView().findViewById<WaveFormView>(R.id.waveFormView).getGlobalVisibleRect(wavePreview)
        val cropRect2 = Rect()
        requireView().findViewById<ImageView>(R.id.cropImageView2).getGlobalVisibleRect(cropRect2)
        val waveFrameRight =
            wavePreview.right - wavePreview.left
        return 100 - ((wavePreview.right - (cropRect2.left + 50)) * 100) / waveFrameRight
    }

    /**
     * Routes the back button through attemptClose, so the confirmation appears instead of an
     * immediate dismissal. activity!! throws if the fragment is not attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                attemptClose()
            }
        }
    }

    override fun getLayoutId() = R.layout.dialog_record_options

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment. The old recording is deleted before any argument data is
        // loaded, so every open of the dialog starts empty.
        recordingViewModel = ViewModelProviders.of(this).get(RecordingViewModel::class.java)
        recordingViewModel.deleteRecording()
        arguments?.let {
            if (it.containsKey(ARG_AUDIO_DATA)) {
                // Needs the waveform's binsCount, so this has to run after the view exists. If
                // arguments is null, mode keeps its default.
                recordingViewModel.setAudioData(
                    it.getFloatArray(ARG_AUDIO_DATA),
                    requireView().findViewById<WaveFormView>(R.id.waveFormView).binsCount
                )
                recordingViewModel.artworkPath = it.getString(ARG_ARTWORK_PATH)
                mode = Mode.SONG
            } else {
                mode = Mode.SAMPLE
            }
        }
        val playBar = requireView().findViewById<SeekBar>(R.id.playBar)
        playBar.setPadding(0, 0, 0, 0)

        // padsViewModel is scoped to the activity and is assigned only while the fragment is
        // attached. If it is never assigned, any later access throws.
        activity?.let {
            padsViewModel = ViewModelProviders.of(it).get(PadsViewModel::class.java)
        }
        // Has to come after recordingViewModel is assigned, because every observer reads it.
        initObservers()

        closeImageView.setOnClickListener {
            attemptClose()
        }

        // Rewinds the bar to the crop start, then toggles play and stop for the span between the
        // two crop percentages.
        playContainer.setOnClickListener {
            requireView().findViewById<SeekBar>(R.id.playBar).progress = startedPoint
            recordingViewModel.playStopRecordedSample(startedPoint, endPoint)
        }

        // Stops playback before the save dialog opens.
        saveContainer.setOnClickListener {
            stopPlaying()
            saveRecordedSample()
        }

        deleteContainer.setOnClickListener(DeleteRecordingClickListener(this))

        resetButtonContainer.setOnClickListener {
            toggleRecording()
        }

        cropImageView.setOnTouchListener(
            CropHandleTouchListener(cropImageOnTouchListener())
        )
        cropImageView2.setOnTouchListener(
            CropHandleTouchListener(cropImageOnTouchListener())
        )

        // Moves the dragged crop handle and updates the start/end percentages
        waveFrameLayout.setOnDragListener { view, event ->
            val localState = event.localState as View
            // localState is the handle view given to startDrag. The tags only record the last
            // event, for the println below.
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    view.tag = "ACTION_DRAG_STARTED"
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    view.tag = "ACTION_DRAG_ENTERED"
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    view.tag = "ACTION_DRAG_EXITED"
                }

                // Places the handle at the drop x. Once the end handle has moved off 100 and the
                // handles have crossed (startedPoint >= endPoint), the dropped handle is pushed
                // CROP_MARGIN away from the other handle and its percentage is recomputed.
                // Example: with start 80 and end 70 after dropping the first handle, its x becomes
                // the second handle's x minus 115.
                DragEvent.ACTION_DROP -> {
                    view.tag = "ACTION_DROP"

                    localState.x = getTouchPositionFromDragEvent(view, event).x.toFloat()
                    if (endPoint < 100) {
                        if (localState == requireView().findViewById<ImageView>(R.id.cropImageView) && startedPoint >= endPoint) {
                            localState.x =
                                    requireView().findViewById<ImageView>(R.id.cropImageView2).x - CROP_MARGIN
                            startedPoint = calculateStartPercentage()
                        }

                        if (localState == requireView().findViewById<ImageView>(R.id.cropImageView2) && startedPoint >= endPoint) {
                            localState.x =
                                    requireView().findViewById<ImageView>(R.id.cropImageView).x + CROP_MARGIN
                            endPoint = calculateEndPercentage()
                        }
                    }
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    if (event.result) {
                        view.tag = "ACTION_DRAG_ENDED SUCCEED"

                    } else {
                        view.tag = "ACTION_DRAG_ENDED FAILED"
                    }
                }

                // Moves the handle as the drag goes on and keeps its percentage live. Any handle
                // other than the first is treated as the second.
                DragEvent.ACTION_DRAG_LOCATION -> {
                    localState.x = getTouchPositionFromDragEvent(view, event).x.toFloat()
                    if (localState == requireView().findViewById<ImageView>(R.id.cropImageView)) {
                        startedPoint = calculateStartPercentage()
                    } else {
                        endPoint = calculateEndPercentage()
                    }
                }
                else -> {
                    view.tag = "else"
                }
            }
            System.out.println(view.tag)
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // rest of the drag events.
            true
        }
    }

    /**
     * Stops playback, then asks for confirmation. Only the positive answer stops recording,
     * deletes the recording, notifies editPadListener and dismisses. The negative answer leaves
     * the dialog open, and nothing is shown if fragmentManager is null.
     */
    private fun attemptClose() {
        stopPlaying()
        fragmentManager?.let {
            FragmentHelper.showDialogFragment(
                it, ConfirmDialogFragment().apply {
                    negativeButtonText = this@RecordOptionsDialogFragment.getString(R.string.no)
                    positiveButtonText = this@RecordOptionsDialogFragment.getString(R.string.yes)
                    title = this@RecordOptionsDialogFragment.getString(R.string.changes_lost)
                    message = this@RecordOptionsDialogFragment.getString(R.string.are_you_sure)
                    confirmDialogListener = object : ConfirmDialogFragment.ConfirmDialogListener {
                        override fun onPositiveButtonClicked() {
                            stopRecording()
                            recordingViewModel.deleteRecording()
                            editPadListener?.padEditingFinished()
                            this@RecordOptionsDialogFragment.dismiss()
                        }

                        override fun onNegativeClicked() {
                        }
                    }
                })
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (onDismiss != null)
            onDismiss!!(dialog)
    }

    private fun initObservers() {
        // State changes all go through updateButtons, which reads the current values itself rather
        // than the emitted one.
        recordingViewModel.isRecording.observe(this, Observer {
            updateButtons()
        })
        recordingViewModel.isPlaying.observe(this, Observer {
            updateButtons()
        })
        // During recording, each new decibel value is appended to the waveform as it arrives.
        recordingViewModel.latestRecordedDecibel.observe(this, Observer {
            it?.let {
                requireView().findViewById<WaveFormView>(R.id.waveFormView).receive(it)
            }
        })
        // A whole list is delivered at once. It is fed into the waveform, then stopRecording fills
        // the bar and refreshes the buttons.
        recordingViewModel.recordedDecibel.observe(this, Observer {
            it?.let {
                for (e in it) {
                    requireView().findViewById<WaveFormView>(R.id.waveFormView).receive(e)
                }
                stopRecording()
            }
        })

        // The wrapper returns the fragment's own Lifecycle, so this observer lives exactly as long
        // as the fragment.
        recordingViewModel.audioDuration.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle {
                return this@RecordOptionsDialogFragment.lifecycle
            }
        }, Observer {
            it?.let {
                requireView().findViewById<SeekBar>(R.id.playBar).max = it
            }
        })

        recordingViewModel.positionUpdate.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle {
                return this@RecordOptionsDialogFragment.lifecycle
            }
        }, Observer<Int> {
            it?.let {
                // The bar only moves forward, or resets at 0, so a smaller position that arrives
                // late cannot pull it back. playingPercent is then progress divided by max; for
                // example, 250 of 1000 gives 0.25.
                if (it == 0 ||
                    it > requireView().findViewById<SeekBar>(R.id.playBar).progress
                ) {
                    requireView().findViewById<SeekBar>(R.id.playBar).progress = it
                }
                // the waveform's position line follows the bar
                requireView().findViewById<WaveFormView>(R.id.waveFormView).apply {
                    playingPercent = requireView().findViewById<SeekBar>(R.id.playBar).run { progress / max.toFloat() }
                    invalidate()
                }
            }
        })

        recordingViewModel.enableSongButtons.observe(object : LifecycleOwner {
            override fun getLifecycle() = this@RecordOptionsDialogFragment.lifecycle
        }, Observer {
            updateButtons()
        })
    }

    /**
     * The listener receives both this fragment and the dialog it is attached to. Nothing is shown
     * if fragmentManager is null.
     */
    private fun saveRecordedSample() {
        val saveDialogFragment = SaveDialogFragment()
        saveDialogFragment.onTextInputListener = (
            SaveRecordingInputListener(this, saveDialogFragment)
        )
        fragmentManager?.let {
            FragmentHelper.showDialogFragment(it, saveDialogFragment)
        }
    }

    /**
     * Internal, so other classes in the module can trigger it. Clears the waveform before deleting
     * the data, then refreshes the buttons.
     */
    internal fun deleteRecordedSample() {
        requireView().findViewById<WaveFormView>(R.id.waveFormView).reset()
        recordingViewModel.deleteRecording()
        updateButtons()
    }

    private fun toggleRecording() {
        // Nothing happens while isRecording holds no value yet.
        recordingViewModel.isRecording.value?.let {
            if (!it) {
                checkPermission()
            } else {
                stopRecording()
            }
        }
    }

    /**
     * The no-argument playStopRecordedSample toggles playback, so it is called only while playing;
     * otherwise it would start playback.
     */
    internal fun stopPlaying() {
        if (recordingViewModel.isPlaying.value == true) {
            recordingViewModel.playStopRecordedSample()
        }
    }

    private fun checkPermission() {
        // If context is null, the comparison sees null, which is not PERMISSION_GRANTED, so the
        // permission dialog is shown.
        if (context?.let {
                ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.RECORD_AUDIO
                    )
            } != PackageManager.PERMISSION_GRANTED) {
            showRecordPermission()
        } else {
            startRecording()
        }
    }


    private fun showRecordPermission() {
        activity?.let {
            PermissionFragment.newInstance(PermissionFragment.PermissionType.microphone).apply {
                // This fragment becomes the listener and later receives onContinueButtonPressed.
                this.permissionListener = this@RecordOptionsDialogFragment
            }.run {
                this@RecordOptionsDialogFragment.fragmentManager?.let {
                    FragmentHelper.showDialogFragment(
                        it, this
                    )
                }
            }
        }
    }

    private fun startRecording() {
        val waveForm = requireView().findViewById<WaveFormView>(R.id.waveFormView)
        // Example: 100 bins with 10 samples per bin give 10000 / 1000 = 10. toLong truncates, so
        // any result below 1 is sent as 0.
        val frequency =
                10000f / (waveForm.binsCount.toFloat() * waveForm.samplesPerBin)

        recordingViewModel.startRecording(frequency.toLong())
        updateButtons()
    }

    private fun stopRecording() {
        recordingViewModel.stopRecording()
        // fillBar changes how the waveform draws, and invalidate forces the redraw.
        requireView().findViewById<WaveFormView>(R.id.waveFormView).fillBar = true
        requireView().findViewById<WaveFormView>(R.id.waveFormView).invalidate()
        updateButtons()
    }

    /**
     * Checks the permission again after the permission dialog. If it is still not granted,
     * recording does not start.
     */
    override fun onContinueButtonPressed() {
        if (context?.let {
                ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.RECORD_AUDIO
                    )
            } == PackageManager.PERMISSION_GRANTED) {
            startRecording()
        }
    }

    private fun updateButtons() {
        // LiveData values that are still null count as false. Options are enabled only when a
        // recording exists and recording is not in progress.
        val isRecording = recordingViewModel.isRecording.value ?: false
        val isPlaying = recordingViewModel.isPlaying.value ?: false
        val existsRecording = recordingViewModel.existsRecording()
        val enableOptions = !isRecording && existsRecording

        if (isRecording) {
            recordImageView.imageResource = R.drawable.ic_sample_recording_stop
            recordTextView.text = getString(R.string.stop)
        } else {
            recordImageView.imageResource = R.drawable.ic_sample_recording_record
            recordTextView.text = getString(R.string.record)
        }
        if (isPlaying) {
            playImageView.imageResource = R.drawable.ic_sample_recording_stop
            playTextView.text = getString(R.string.stop)
            requireView().findViewById<SeekBar>(R.id.playBar).visible()
        } else {
            playImageView.imageResource = R.drawable.ic_sample_recording_play
            playTextView.text = getString(R.string.play)
            requireView().findViewById<SeekBar>(R.id.playBar).gone()
        }

        requireView().findViewById<WaveFormView>(R.id.waveFormView).isRecording = isRecording
        requireView().findViewById<WaveFormView>(R.id.waveFormView).isPlaying = isPlaying

        // SONG mode ignores enableOptions and uses enableSongButtons instead.
        when (mode) {
            Mode.SAMPLE -> updateRecordingOptions(enableOptions)
            Mode.SONG -> updateSongOptions(recordingViewModel.enableSongButtons.value ?: false)
        }
    }

    /**
     * The action buttons and the record button are mutually exclusive. Example: true gives play,
     * save and delete at alpha 1 and enabled, with the record container disabled at 0.5. false
     * gives the reverse.
     */
    private fun updateRecordingOptions(enableOptions: Boolean) {

        val enabledAlpha = if (enableOptions) 1F else 0.5F
        val disabledAlpha = if (enableOptions) 0.5F else 1F

        playContainer.alpha = enabledAlpha
        saveContainer.alpha = enabledAlpha
        deleteContainer.alpha = enabledAlpha
        playContainer.isEnabled = enableOptions
        saveContainer.isEnabled = enableOptions
        deleteContainer.isEnabled = enableOptions

        resetButtonContainer.isEnabled = !enableOptions
        resetButtonContainer.alpha = disabledAlpha

    }

    /**
     * Alpha stays at 1 whatever the input, so only isEnabled changes. While the buttons are
     * disabled, the record container is swapped for the file-writing progress bar.
     */
    internal fun updateSongOptions(enableOptions: Boolean) {
        val enabledAlpha = 1F

        val isNewSong = song == null
        saveContainer.visibility = if (isNewSong) View.VISIBLE else View.GONE
        saveContainer.isEnabled = enableOptions
        saveContainer.alpha = enabledAlpha

        shareContainer.visibility = if (isNewSong) View.GONE else View.VISIBLE
        resetButtonContainer.visibility = View.GONE

        playContainer.alpha = enabledAlpha
        playContainer.isEnabled = enableOptions

        deleteContainer.isEnabled = enableOptions
        deleteContainer.alpha = enabledAlpha

        if (enableOptions) {
            recordContainer.visible()
            writtingFileProgressBar.gone()

        } else {
            recordContainer.gone()
            writtingFileProgressBar.visible()

        }
    }


    /**
     * Gives each mode its output format and folder name.
     */
    enum class Mode(var audioFormat: AudioFormat, var folder: String) {
        SAMPLE(AudioFormat.WAV, "RECORDINGS"),
        SONG(AudioFormat.M4A, "SONGS")
    }

    companion object {
        const val TAG = "RecordOptionsDialog"
        private var ARG_AUDIO_DATA = "ARG_AUDIO_DATA"
        private var ARG_ARTWORK_PATH = "ARG_ARTWORK_PATH"
        /**
         * Horizontal offset used to separate the handles when a drop makes them cross.
         */
        private var CROP_MARGIN = 115

        /**
         * Without arguments the dialog stays in SAMPLE mode.
         */
        fun newInstance() = RecordOptionsDialogFragment()

        /**
         * Putting ARG_AUDIO_DATA into the arguments is what switches onViewCreated into SONG mode.
         */
        fun newInstance(audioData: FloatArray, artworkPath: String?) =
            RecordOptionsDialogFragment().apply {
                arguments = Bundle().apply {
                    putFloatArray(ARG_AUDIO_DATA, audioData)
                    putString(ARG_ARTWORK_PATH, artworkPath)
                }
            }
    }
}
