/*
 * Callback contract for a two-button confirmation dialog's positive and negative choices.
 */
package com.bravelio.jams.views.fragments.dialogs

interface OnConfirmDialogListener {
    fun onPositiveButtonClicked()
    fun onNegativeButtonClicked()
}
