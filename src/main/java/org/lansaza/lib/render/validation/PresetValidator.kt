/*
 * Runs the checks of a ValidationCheckList against a preset: checkAll asks only whether any check
 * is needed, and collectResults turns each needed check into a titled result.
 */
package org.lansaza.lib.render.validation

import android.app.Activity
import android.content.Context
import org.lansaza.lib.render.Preset

public class PresetValidator(
    private val checkList: ValidationCheckList
) {

    internal suspend fun checkAll(
        context: Context,
        preset: Preset
    ): Boolean =
        checkList.getCheckSet().any { it.isRequired(context, preset) }

    /**
     * Checks run one after another in set order, and resolveResult is called only for those whose
     * isRequired returned true.
     */
    internal suspend fun collectResults(activity: Activity, preset: Preset): List<ValidationOutput> {
        return checkList.getCheckSet()
            .filter { it.isRequired(activity, preset) }
            .map {
                ValidationOutput(
                    title = it.getTitle(activity),
                    result = it.resolveResult(activity)
                )
            }
    }

}
