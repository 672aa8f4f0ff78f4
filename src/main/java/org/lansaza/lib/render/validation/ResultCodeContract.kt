/*
 * Activity-result contract that launches the fixed intent it was built with, ignores the input,
 * and returns the raw result code.
 */
package org.lansaza.lib.render.validation

import android.content.Context
import android.content.Intent

internal class ResultCodeContract(private val intent: Intent) : androidx.activity.result.contract.ActivityResultContract<Unit?, Int>() {
    override fun createIntent(
        context: Context,
        input: Unit?,
    ): Intent {
        return intent
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): Int {
        return resultCode
    }
}
