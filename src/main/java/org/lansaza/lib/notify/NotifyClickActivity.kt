/*
 * Starts with no visible UI and passes its launching intent to NotifyService2, then closes at
 * once.
 */
package org.lansaza.lib.notify

import android.app.Activity
import android.os.Bundle

/**
 * The invisible activity a click on a notification starts: hands its intent (the notification
 * id and the touched module id) to [NotifyService2], which runs the module's touch actions or
 * opens the editor, then closes.
 */
class NotifyClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotifyService2.getInstance(this).handleClick(intent)
        // Finishes straight after handling the click, so the activity never stays on screen.
        finish()
    }
}
