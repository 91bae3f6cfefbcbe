/*
 * A touch pad widget that draws itself from an assigned PlayableColor and reports presses to a
 * PadListener. Callers set playableColor, position and padListener, then call render(), which
 * adjusts margins, sets up the loop indicator, paints the tinted background and shows the edited
 * and error icons. Painting the background stores padColor, backgroundPad and padAnimation, which
 * startPulse and releasePulse later reuse to flash the pad to full color and fade it back. The
 * loop calls post to the UI thread before touching the progress bar.
 */
package com.bravelio.jams.views.customViews

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bravelio.jams.R
import com.bravelio.jams.interfaces.PadListener
import com.bravelio.jams.models.ColorUI
import com.bravelio.jams.models.PlayableColor
import com.bravelio.jams.models.SoundType

import kotlinx.android.synthetic.main.pad_view.view.*
import org.jetbrains.anko.runOnUiThread

class PadView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var padColor: Int = 0
    var playableColor: PlayableColor? = null
    var padListener: PadListener? = null
    var position: Int = 0
    var padAnimation: ObjectAnimator? = null

    /**
     * Read from resources at construction; falls back to 0 when there is no context, so the fade
     * then has zero duration.
     */
    var animDuration: Long
    /**
     * Assigned only in setBackgroundColor, so startPulse must not run before an enabled pad has
     * been rendered.
     */
    private lateinit var backgroundPad: GradientDrawable

    protected var sound: Int? = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.pad_view, this, true)

        animDuration =
            context?.resources?.getInteger(R.integer.pads_animation_duration)?.toLong() ?: 0
    }

    // Initial padView configuration
    fun render() {
        // Does nothing while playableColor is null; the cast requires the parent to give this view
        // LinearLayout params.
        playableColor?.let { playableColor ->
            val params: LinearLayout.LayoutParams = this.layoutParams as LinearLayout.LayoutParams

            // Remove any dynamic params set in the view
            params.weight = 1.0f
            params.marginStart = 0
            params.marginEnd = 0

            // Add extra padding to short pads
            when (position) {
                // Only positions 8 and 11 get extra room, 8 on its start side and 11 on its end
                // side; every other position keeps the zero margins set above.
                8 -> params.marginStart =
                        this.context.resources.getDimensionPixelSize(R.dimen.short_pads_padding)
                11 -> params.marginEnd =
                        this.context.resources.getDimensionPixelSize(R.dimen.short_pads_padding)
            }

            // Set generated params to the layout
            this.layoutParams = params

            setupLoopIndicator(playableColor)
            refreshBackground(playableColor)
            refreshEditedStatus(playableColor)

            // An audio player id of -1 marks a sound whose player could not be set up
            if (playableColor.sound?.audioPlayerId == -1)
                findViewById<ImageView>(R.id.errorImageView).visibility = VISIBLE
            else
                findViewById<ImageView>(R.id.errorImageView).visibility = GONE
        }
    }

    private fun refreshBackground(playableColor: PlayableColor) {
        // Disabled pads skip setBackground, so backgroundPad and padAnimation keep whatever an
        // earlier enabled render left in them.
        if (playableColor.isEnabled) {
            enable()
            setBackground(playableColor, padContainer)
        } else {
            disable()
        }
    }

    private fun refreshEditedStatus(playableColor: PlayableColor) {
        if (playableColor.isEdited)
            editedImageView.visibility = VISIBLE
        else
            editedImageView.visibility = GONE
    }

    private fun enable() {
        padContainer.visibility = VISIBLE
        disabledPadContainer.visibility = GONE
    }

    private fun disable() {
        // INVISIBLE rather than GONE keeps padContainer taking up its layout space while the
        // disabled container is shown.
        padContainer.visibility = INVISIBLE
        disabledPadContainer.visibility = VISIBLE
    }

    private fun setupLoopIndicator(playableColor: PlayableColor) {

        // Show loop indicator if the sound is a loop
        if (playableColor.sound?.type == SoundType.LOOP.value) {
            loopsIndicatorContainer.visibility = VISIBLE
        } else {
            loopsIndicatorContainer.visibility = GONE
        }

        // Set up progress color
        playableColor.padColors?.let {
            // Alpha is forced to 255 so the progress color is fully opaque.
            val foregroundColor = Color.argb(
                255, it.red.toInt(), it.green.toInt(), it.blue.toInt()
            )
            loopsIndicatorProgressBar.setForegroundProgressColor(foregroundColor)
        }

        // Set up initial state
        loopsIndicatorProgressBar.progress = 1.0f
        loopsIndicatorProgressBar.maxProgress = 1.0f
        loopsIndicatorProgressBar.backgroundProgressColor = 0

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (event?.action == MotionEvent.ACTION_DOWN)
            onTap()
        else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL)
            releaseTap()

        // Consuming ACTION_DOWN makes the later UP or CANCEL of the same gesture come here,
        // pairing releaseTap with onTap.
        return true // always consume the event
    }

    private fun onTap() {

        playableColor?.also {
            // Editable takes precedence: an editable pad reports onEdit even when it is also
            // enabled.
            if (it.isEditable)
                padListener?.onEdit(this)
            else if (it.isEnabled)
                padListener?.onTap(this)
            // else - disabled pad, no feedback at all
        }
    }

    private fun releaseTap() {

        playableColor?.let {
            // Uses the same test as onTap's tap branch, so onTapReleased is only sent for presses
            // that were reported through onTap.
            if (!it.isEditable && it.isEnabled) {

                padListener?.onTapReleased(this)
            }
        }
    }

    private fun setBackground(playableColor: PlayableColor, containerPad: View) {
        val backgroundShape: Int = R.drawable.background_pad
        playableColor.padColors?.let {
            setBackgroundColor(it, backgroundShape, containerPad)
        }
    }

    private fun setBackgroundColor(color: ColorUI, backgroundShape: Int, view: View) {
        // The cast assumes background_pad is a layer list whose backgroundPad layer is a
        // GradientDrawable.
        val drawable: LayerDrawable = ContextCompat.getDrawable(context, backgroundShape) as LayerDrawable
        backgroundPad = drawable.findDrawableByLayerId(R.id.backgroundPad) as GradientDrawable
        val hsv = FloatArray(3)

        // Generate foreground and background colors for the pad
        padColor = Color.rgb(color.red.toInt(), color.green.toInt(), color.blue.toInt())
        Color.colorToHSV(padColor, hsv)
        // Halving saturation pales the color; for example pure red has HSV (0, 1, 1) and becomes
        // (0, 0.5, 1), about rgb(255, 128, 128), then drawn at alpha 128, about half transparent.
        hsv[1] *= 0.5f
        val padBackgroundColor = Color.HSVToColor(128, hsv)

        backgroundPad.setColor(padBackgroundColor)
        backgroundPad.setStroke(context.resources.getDimensionPixelSize(R.dimen.pad_border_width), padColor)
        view.background = drawable

        // Rebuilt on every render, so the fade targets the drawable just installed, going from the
        // full pad color back to the pale fill.
        padAnimation = ObjectAnimator.ofObject(
            backgroundPad,
            "color",
            ArgbEvaluator(),
            padColor,
            padBackgroundColor
        ).setDuration(animDuration)
    }

    private fun pulseColor(color: ColorUI, backgroundShape: Int, view: View, viewContext: Context) {

        // A failure here, such as backgroundPad not yet being assigned, is logged rather than
        // thrown to the caller.
        try {
            animatePlayableColor(color, backgroundShape, view)
        } catch (exception: Exception) {
            Log.e("CoreUtils", exception.toString())
        }

    }

    private fun getLighterBackgroundColor(color: ColorUI, backgroundShape: Int, view: View, viewContext: Context) {

        // Builds a fresh drawable in which fill and stroke both use the full color, and sets it as
        // the view's background.
        val drawable: LayerDrawable = ContextCompat.getDrawable(viewContext, backgroundShape) as LayerDrawable
        val backgroundPad = drawable.findDrawableByLayerId(R.id.backgroundPad) as GradientDrawable

        val backgroundColor = Color.rgb(color.red.toInt(), color.green.toInt(), color.blue.toInt())
        val strokeWidth = context.resources.getDimensionPixelSize(R.dimen.pad_border_width)

        backgroundPad.setColor(backgroundColor)
        backgroundPad.setStroke(strokeWidth, backgroundColor)
        view.background = drawable
    }

    private fun animatePlayableColor(color: ColorUI, backgroundShape: Int, view: View) {

        // Sets the full color at once, then starts the animator that fades it back to the pale
        // background.
        startPulse()
        releasePulse()
    }

    fun animateSoundPlaying() {

        playableColor?.let {
            it.padColors?.let { color ->
                pulseColor(color, backgroundShape = R.drawable.background_pad, view = padContainer , viewContext = this.context)
            }
        }
    }

    fun startAnimatingLoop(loopsStartedTime: Long, loopNumber: Int) {

        // runOnUiThread lets callers on other threads drive the progress bar, which must only be
        // touched on the main thread.
        context?.let { safeContext ->
            safeContext.runOnUiThread {

                playableColor?.let {
                    // The sound duration is scaled by 1000, so a duration of 2 becomes 2000; a
                    // missing sound or duration skips the animation.
                    val loopDuration = (it.sound?.duration?.times(1000L))?.toLong()
                    loopDuration?.let { safeLoopDuration ->

                        loopsIndicatorProgressBar.startAnimatingLoop(
                            duration = safeLoopDuration, loopsStartedTime = loopsStartedTime, loopNumber = loopNumber)
                    }
                }
            }
        }
    }

    fun stopAnimatingLoop() {

        context?.let { safeContext ->
            safeContext.runOnUiThread {
                loopsIndicatorProgressBar.stopAnimatingLoop()
            }
        }
    }

    fun startPulse() {
        // Cancelling first stops a fade still running from an earlier pulse, so it cannot
        // overwrite the full color set next.
        padAnimation?.cancel()
        backgroundPad.setColor(padColor)
    }

    fun releasePulse() {
        // Runs the fade from padColor to the pale background over animDuration.
        padAnimation?.start()
    }
}
