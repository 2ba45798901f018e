// Stand-in for the anko library's sdk25 coroutines listeners: only the members this app calls.
// The real handler is a suspend lambda; here it is a plain lambda run on the click.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
