package org.lansaza.lib.render.validation

import android.content.Context
import android.content.Intent

/**
 * Launches the given intent unchanged and hands back the raw result code, so callers decide what
 * counts as success.
 */
internal class ResultCodeContract(private val intent: Intent) : c.a_2<Unit?, Int>() {
    override fun a(
        context: Context,
        input: Unit?,
    ): Intent {
        return intent
    }

    override fun c(
        resultCode: Int,
        intent: Intent?,
    ): Int {
        return resultCode
    }
}
