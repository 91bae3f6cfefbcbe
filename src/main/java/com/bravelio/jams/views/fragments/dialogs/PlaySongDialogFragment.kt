/*
 * Shows a saved song in a dialog that lets the user play or stop it, seek within it, delete it
 * after a confirmation, or share its file. The song comes in through the fragment arguments and is
 * handed to PlaySongViewModel, which runs playback. The fragment observes the view model's playing
 * state, duration and position to update the play button and the seek bar. Closing, deleting and
 * sharing each stop playback first through stopPlaying. A deletion is reported to the caller
 * through onSongDeleted, after the dialog has been dismissed.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.extensions.gone
import com.bravelio.jams.extensions.visible
import com.bravelio.jams.models.Song
import com.bravelio.jams.utils.FragmentHelper
import com.bravelio.jams.viewmodel.PlaySongViewModel
import com.bravelio.jams.views.customViews.WaveFormView
import com.bravelio.jams.views.fragments.BaseDialogFragment
import org.jetbrains.anko.imageResource
import java.io.File

class PlaySongDialogFragment : BaseDialogFragment() {

    companion object {

        private const val ARG_SONG = "ARG_SONG"

        /**
         * Stores the song as a Parcelable argument so that it survives re-creation of the
         * fragment. onViewCreated reads it back into the view model.
         */
        fun newInstance(song: Song): PlaySongDialogFragment {
            val fragment = PlaySongDialogFragment()
            val args = Bundle()
            args.putParcelable(ARG_SONG, song)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: PlaySongViewModel

    /**
     * Receives the deleted song once the user confirms deletion. If it is left null, the song is
     * still deleted and no one is told.
     */
    var onSongDeleted: ((Song) -> Unit)? = null

    /**
     * Set in onViewCreated only when a context is attached. While it is null, setupViews hides the
     * share button, because ageGatePassed is read through a safe call.
     */
    private var sessionManager: SessionManager? = null

    override fun getLayoutId(): Int {
        // Reuses the record-options layout. setupViews hides the controls this dialog does not
        // use, and onViewCreated hides the crop handles.
        return R.layout.dialog_record_options
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model and its playback state belong to this dialog
        // instance.
        viewModel = ViewModelProviders.of(this).get(PlaySongViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Must be set before setupViews, which draws the waveform from the song's decibels.
            viewModel.song = it.getParcelable(ARG_SONG)
        }

        context?.let {
            sessionManager = SessionManager(it)
        }

        // setupViews reads both the song and sessionManager, so it has to run after the two
        // assignments above.
        setupViews()

        initObservers()

        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            stopPlaying()
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.playContainer).setOnClickListener {
            playStopSong()
        }

        requireView().findViewById<LinearLayout>(R.id.deleteContainer).setOnClickListener {
            deleteSong()
        }

        requireView().findViewById<LinearLayout>(R.id.shareContainer).setOnClickListener {
            shareSong()
        }

        requireView().findViewById<SeekBar>(R.id.playBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Seeks only when the thumb is released rather than on every progress change, so
            // dragging does not keep moving playback.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { viewModel.seekTo(it.progress) }
            }
        })

        //hide crop handles
        requireView().findViewById<ImageView>(R.id.cropImageView).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.cropImageView2).visibility = View.GONE
    }

    private fun initObservers() {
        viewModel.isPlaying.observe(this, Observer {
            updateButtons()
        })

        // The duration becomes the seek bar maximum, which puts position updates in the same unit
        // as the bar.
        viewModel.audioDuration.observe(this, Observer { duration->
            duration?.let {
                requireView().findViewById<SeekBar>(R.id.playBar).max = duration
            }
        })

        viewModel.positionUpdate.observe(this, Observer {
            if (it == null){
                return@Observer
            }
            // Position updates only move the bar forward, except for 0, which resets it. For
            // example, with progress at 5000, an update of 4800 is ignored and 5200 is applied.
            if (it == 0 ||it > requireView().findViewById<SeekBar>(R.id.playBar).progress){
                requireView().findViewById<SeekBar>(R.id.playBar).progress = it
            }
        })
    }

    private fun playStopSong() {
        viewModel.playStopSong()
    }

    private fun deleteSong() {
        // Playback is stopped before the confirmation appears, whether or not the user goes on to
        // confirm.
        stopPlaying()
        fragmentManager?.let { fragmentManager ->
            val deleteSongDialog = ConfirmDialogFragment().apply {
                negativeButtonText = this@PlaySongDialogFragment.getString(R.string.no)
                positiveButtonText = this@PlaySongDialogFragment.getString(R.string.yes)
                title = this@PlaySongDialogFragment.getString(R.string.changes_lost)
                message = this@PlaySongDialogFragment.getString(R.string.are_you_sure)
                confirmDialogListener = (object : ConfirmDialogFragment.ConfirmDialogListener {
                    override fun onPositiveButtonClicked() {
                        // Deletes, then dismisses, then notifies the caller, in that order. The
                        // callback fires only if viewModel.song is non-null after deleteSong.
                        this@PlaySongDialogFragment.viewModel.deleteSong()
                        this@PlaySongDialogFragment.dismiss()
                        this@PlaySongDialogFragment.viewModel.song?.let { song ->
                            this@PlaySongDialogFragment.onSongDeleted?.invoke(song)
                        }

                    }

                    override fun onNegativeClicked() {
                        //Currently Nothing to do
                    }
                })
            }

            FragmentHelper.showDialogFragment(fragmentManager, deleteSongDialog)
        }
    }

    private fun shareSong() {
        viewModel.song?.let {song ->
            val file = File(song.src)
            // Sharing does nothing if the song file is missing, and in that case playback keeps
            // running.
            if (!file.exists()){
                return
            }

            stopPlaying()

            var uri: Uri? = null

            // On Android N and later, file URIs cannot be shared with other apps. A FileProvider
            // content URI under the "<package>.provider" authority is used instead, and uri stays
            // null if there is no context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                context?.let { context->
                    uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file)
                }
            }else{
                uri = Uri.fromFile(file)
            }


            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = "audio/wav"
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            startActivity(Intent.createChooser(shareIntent, ""))
        }
    }

    private fun stopPlaying(){
        // Toggles only while playing, because calling playStopSong otherwise would start playback.
        if (viewModel.isPlaying.value == true){
            viewModel.playStopSong()
        }
    }

    private fun setupViews() {
        //Setup buttons
        requireView().findViewById<ProgressBar>(R.id.writtingFileProgressBar).gone()
        requireView().findViewById<LinearLayout>(R.id.resetButtonContainer).gone()
        requireView().findViewById<LinearLayout>(R.id.saveContainer).gone()
        requireView().findViewById<LinearLayout>(R.id.playContainer).isEnabled = true
        requireView().findViewById<LinearLayout>(R.id.playContainer).alpha = 1f
        requireView().findViewById<LinearLayout>(R.id.deleteContainer).isEnabled = true
        requireView().findViewById<LinearLayout>(R.id.deleteContainer).alpha = 1f

        //Setup seekbar
        requireView().findViewById<SeekBar>(R.id.playBar).setPadding(0,0,0,0)
        requireView().findViewById<SeekBar>(R.id.playBar).progress = 0

        //Setup Waveform
        requireView().findViewById<WaveFormView>(R.id.waveFormView).fillBar = true
        // The share option appears only once the session records that the age gate has been
        // passed.
        if (sessionManager?.ageGatePassed == true) {
            requireView().findViewById<LinearLayout>(R.id.shareContainer).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.shareContainer).gone()
        }

        viewModel.song?.decibels?. let {
            // Feeds every decibel sample into the waveform in order, then invalidates once so it
            // redraws after all samples are added.
            for (i in it.indices){
                requireView().findViewById<WaveFormView>(R.id.waveFormView).receive(it[i])
            }
            requireView().findViewById<WaveFormView>(R.id.waveFormView).invalidate()
        }
    }

    private fun updateButtons(){
        // The seek bar is visible only while a song is playing, so the user can seek only during
        // playback.
        if (viewModel.isPlaying.value == true){
            requireView().findViewById<ImageView>(R.id.playImageView).imageResource = R.drawable.ic_sample_recording_stop
            requireView().findViewById<TextView>(R.id.playTextView).text = getString(R.string.stop)
            requireView().findViewById<SeekBar>(R.id.playBar).visible()
        }else{
            requireView().findViewById<ImageView>(R.id.playImageView).imageResource = R.drawable.ic_sample_recording_play
            requireView().findViewById<TextView>(R.id.playTextView).text = getString(R.string.play)
            requireView().findViewById<SeekBar>(R.id.playBar).gone()
        }
    }
}
