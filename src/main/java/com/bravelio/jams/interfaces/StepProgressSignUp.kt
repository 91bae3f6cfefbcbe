/*
 * Calls that move a sign-up flow forward, back, or finish it.
 */
package com.bravelio.jams.interfaces

interface StepProgressSignUp {
    fun nextStep()
    fun backStep()
    fun finishSteps()
}
