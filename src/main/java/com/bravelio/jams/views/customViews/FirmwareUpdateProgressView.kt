/*
 * Shows firmware update progress as a percentage label and a clip-revealed image, with two wheel
 * images spinning endlessly from construction on. setProgressUpdate posts its view changes to the
 * UI thread, so a background update loop can call it directly.
 */
package com.bravelio.jams.views.customViews

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bravelio.jams.R
import org.jetbrains.anko.runOnUiThread

class FirmwareUpdateProgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var progress = 0

    init {
        addView(View.inflate(context, R.layout.firmware_update_progress_view, null))

        addWheelAnimation()
    }

    private fun addWheelAnimation() {
        // One linear turn per second around each image's own centre; the second wheel starts half
        // a turn ahead.
        val animation = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 1000
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.wheelImageView).startAnimation(animation)

        val animation2 = RotateAnimation(180f, 539f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation2.duration = 1000
        animation2.interpolator = LinearInterpolator()
        animation2.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.wheelImageView2).startAnimation(animation2)
    }

    fun setProgressUpdate(progress: Int) {
        // Stored on the calling thread before the UI update runs.
        this.progress = progress

        context?.runOnUiThread {
            findViewById<TextView>(R.id.progressTextView).text = "$progress%"
            // ClipDrawable levels run from 0 to 10000, so 45 becomes level 4500; the cast needs
            // the image's drawable to be a ClipDrawable.
            val progressImageView = findViewById<ImageView>(R.id.progressImageView)
            (progressImageView.drawable as ClipDrawable).level = ((progress / 100f) * 10000).toInt()
        }
    }


}
