// Stand-in for Anko Commons (org.jetbrains.anko, not served here): alert dialogs.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(val ctx: Context) {
    val builder = AlertDialog.Builder(ctx)

    fun positiveButton(title: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(title) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: Int, title: Int? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder {
    val alert = AlertBuilder(this)
    alert.builder.setMessage(message)
    if (title != null) alert.builder.setTitle(title)
    init?.invoke(alert)
    return alert
}

fun AlertBuilder.yesButton(handler: (DialogInterface) -> Unit) = positiveButton(android.R.string.ok, handler)
