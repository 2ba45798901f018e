// Stand-in for the anko library's toasts, alert dialogs, intents and TextView helpers:
// only the members this app calls.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import java.io.Serializable

/** Shows a short Toast and returns it. */
fun Context.toast(message: CharSequence): Toast {
    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

/** Builds an AlertDialog with the message, then lets init set the title and buttons. */
fun Context.alert(message: CharSequence, init: AlertBuilder.() -> Unit): AlertBuilder {
    val builder = AlertBuilder(this)
    builder.setMessage(message)
    builder.init()
    return builder
}

class AlertBuilder(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    internal fun setMessage(message: CharSequence) {
        builder.setMessage(message)
    }

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    internal fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun AlertBuilder.yesButton(handler: (dialog: DialogInterface) -> Unit) =
        positiveButton(android.R.string.ok, handler)

fun AlertBuilder.noButton(handler: (dialog: DialogInterface) -> Unit) =
        negativeButton(android.R.string.cancel, handler)

/** An Intent for activity T with each pair put as an extra. */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) intent.putExtra(key, value as Serializable?)
    return intent
}

/** The text colour; setting it calls setTextColor. */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
