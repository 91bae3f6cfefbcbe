/*
 * Shows a text-input dialog prefilled with `value` whose save button is enabled only while the
 * text is non-blank, and reports the outcome through `onTextInputListener`. `value` is read once
 * in onViewCreated, so it must be set before the view is created. The listener is looked up only
 * when a button is clicked. The dialog focuses the field and asks for the soft keyboard when it
 * opens.
 */
package com.bravelio.jams.views.fragments.dialogs

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.bravelio.jams.R
import com.bravelio.jams.views.fragments.BaseDialogFragment

import kotlinx.android.synthetic.main.dialog_input.view.*

import org.jetbrains.anko.setTextResource

class SaveDialogFragment : BaseDialogFragment() {

    var onTextInputListener: OnTextInputListener? = null
    /**
     * Prefills the field; null or blank text starts the save button disabled.
     */
    var value: String? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_input
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().editText.setText(value)
        // Puts the cursor after the prefilled text, e.g. "Song" gives selection index 4.
        requireView().editText.setSelection(requireView().editText.text.length)
        // The elvis fallback treats a null value like blank text such as "  ", so both disable
        // saving.
        requireView().positiveButton.isEnabled = !(value?.isBlank() ?: true)

        requireView().titleTextView.setTextResource(R.string.save_changes)
        requireView().titleTextView.isAllCaps = true
        requireView().positiveButton.setTextResource(R.string.save)
        requireView().negativeButton.setTextResource(R.string.cancel)

        requireView().editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // Rechecked after every edit so the button follows the current text;
                // whitespace-only text counts as blank and a null Editable also disables.
                val isDisable = text?.isBlank() ?: true
                requireView().positiveButton.isEnabled = !isDisable
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        requireView().positiveButton.setOnClickListener {
            // The trimmed-or-not raw text is passed as is; with no listener set the dialog still
            // just closes.
            onTextInputListener?.onTextEntered(requireView().editText.text.toString())
            dismiss()
        }
        requireView().negativeButton.setOnClickListener {
            onTextInputListener?.onCancel()
            dismiss()
        }

        // Enter on key-down only hides the keyboard and consumes the event, so it never submits;
        // other keys and Enter key-up fall through to default handling.
        requireView().editText.setOnKeyListener { v, keyCode, event ->
            if(event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                true
            }else{
                false
            }
        }

        requireView().editText.requestFocus()

        // Combined with the focus request above, this makes the keyboard appear as the dialog
        // opens.
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    interface OnTextInputListener {
        fun onTextEntered(text: String)
        fun onCancel()
    }
}
