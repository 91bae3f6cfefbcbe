/*
 * Animates a circular progress stroke in endless loops: first the stroke start sweeps from 0 to 1,
 * then the stroke end does, each over one loop duration. startAnimatingLoop joins a loop already
 * under way, and each finished sweep starts the next through onAnimationFinished. Clearing
 * isAnimating stops the chain at the next frame.
 */
package com.bravelio.jams.views.customViews

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

class LoopIndicatorView(context: Context?, attrs: AttributeSet?) : CircleProgressbar(context, attrs){
    var isAnimating = false
    var currentAnimation = PropertyAnimation.STROKE_START
    var propertyToAnim = PropertyAnimation.STROKE_START
    private var animationDuration: Long = 0
    private var startTime: Long = 0


    fun startAnimatingLoop(duration: Long, loopsStartedTime: Long, loopNumber: Int) {
        isAnimating = true

        // With a 4000 ms duration and a loop started 1000 ms ago, 0.25 has elapsed, so the sweep
        // runs from 0.25 to 1 over 3000 ms. A loop that is already over leaves no remaining time,
        // and nothing animates.
        val percentElapsed = (System.currentTimeMillis() - loopsStartedTime).toFloat() / duration.toFloat()
        val remainingTime = (1 - percentElapsed) * duration.toFloat()
        animationDuration = duration

        // Even loop numbers sweep the stroke start; odd ones sweep the stroke end.
        if (loopNumber % 2 == 0){
            propertyToAnim = PropertyAnimation.STROKE_START
        } else {
            propertyToAnim = PropertyAnimation.STROKE_END
        }

        animateProperty(percentElapsed, remainingTime.toLong())
    }

    fun stopAnimatingLoop() {
        isAnimating = false

        setProgressStart(0f)
        setProgress(1f)
    }

    private fun animateProperty(initialValue: Float, duration: Long){
        if (duration <= 0) return

        val anim = ValueAnimator.ofFloat(initialValue, 1f)
        anim.duration = duration
        // A null interpolator makes ValueAnimator run linearly.
        anim.interpolator = null
        anim.addUpdateListener { updatedAnimation ->
            if (isAnimating) {
                if (propertyToAnim == PropertyAnimation.STROKE_START){
                    setProgressStart(updatedAnimation.animatedValue as Float)
                } else {
                    setProgress(updatedAnimation.animatedValue as Float)
                }

                if (updatedAnimation.animatedFraction == 1f){
                    onAnimationFinished()
                }
            } else {
                anim.cancel()
            }
        }
        anim.start()
    }

    fun onAnimationFinished(){
        propertyToAnim = if (propertyToAnim == PropertyAnimation.STROKE_START) PropertyAnimation.STROKE_END else PropertyAnimation.STROKE_START

        animateProperty(0f, animationDuration)
    }

    enum class PropertyAnimation (value: String){
        STROKE_START("strokeStart"),
        STROKE_END("strokeEnd")
    }
}
