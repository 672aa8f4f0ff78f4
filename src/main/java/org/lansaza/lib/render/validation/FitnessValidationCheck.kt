/*
 * Decides whether a preset needs the fitness broker, and if so turns the broker's client status
 * into a ValidationResult the caller can act on. isRequired is the gate: it checks a preset flag
 * and the status's resolvable property without calling connect. resolveResult connects first, then
 * maps each status to Ok, a permission request, an intent to launch or an error. Any exception
 * inside resolveResult is caught and reported as an Error instead of being thrown.
 */
package org.lansaza.lib.render.validation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.lib.AppLog
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.FitnessBroker
import org.lansaza.lib.extensions.logd
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.permission.FitnessPermission
import org.lansaza.lib.render.Preset
import resources.AppResources

internal object FitnessValidationCheck : ValidationCheck {
    override suspend fun resolveResult(activity: Activity): ValidationResult {
        return try {
            // The cast throws if the FITNESS broker is not a FitnessBroker, and the catch below
            // turns that into an Error result.
            val broker = BrokerManager.getInstance(activity).getBroker(BrokerType.FITNESS) as FitnessBroker
            broker.connect()

            // Read once, after connect, and shared by the MISSING_PERMISSIONS branch and the
            // update branch; it may be null, and each of those branches handles that.
            val intent = broker.getResolutionIntent()
            when (broker.getStatus()) {
                FitnessClientStatus.OK -> ValidationResult.Ok
                FitnessClientStatus.MISSING_PERMISSIONS ->
                    when {
                        // On API 34 and newer the permission is requested through
                        // FitnessPermission even when a resolution intent exists; older versions
                        // use the intent, then fall back to an error.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                            ValidationResult.PermissionRequired(
                                FitnessPermission(broker.getPermissionSource()),
                            )

                        intent != null ->
                            ValidationResult.IntentRequired(intent)

                        else ->
                            ValidationResult.Error(
                                "Fitness client needs permissions, " +
                                    "please open the app and grant them",
                            )
                    }

                FitnessClientStatus.INVALID ->
                    ValidationResult.Error("Fitness client not available or invalid")

                // Both statuses are handled the same way: ActionRequired with the intent when
                // there is one, otherwise an Error.
                FitnessClientStatus.CLIENT_UNAVAILABLE,
                FitnessClientStatus.UPDATE_REQUIRED,
                ->
                    if (intent != null) {
                        ValidationResult.ActionRequired(
                            "Fitness client needs update",
                            intent,
                        )
                    } else {
                        ValidationResult.Error("Fitness client unavailable or needs update")
                    }
            }
        } catch (e: Exception) {
            AppLog.warn(logTag(this), "Unable to resolve fitness connection")
            ValidationResult.Error("Unable to connect to fitness service: ${e.message}")
        }
    }

    override fun getTitle(context: Context): String = context.getString(AppResources.StringResources.dialog_fitness_title)

    override suspend fun isRequired(
        context: Context,
        preset: Preset,
    ): Boolean {
        // Only request a Fitness connection if we are actually using it
        if (!preset.updateFlags.hasFlag(4194304L)) {
            return false
        }

        return (BrokerManager
            .getInstance(context)
            .getBroker(BrokerType.FITNESS) as FitnessBroker)
            .getStatus()
            .let {
                logTag(this).logd { "Fitness client status: $it" }
                // Any status that is not resolvable also returns false, so the check is skipped
                // when nothing can be done about it.
                when (it) {
                    FitnessClientStatus.OK -> false
                    else -> it.resolvable
                }
            }
    }

    override fun getIconResId(context: Context): Int = AppResources.DrawableResources.ic_google_fit

    /**
     * Maps the launched activity's result to true only for RESULT_OK; any other code, including a
     * cancel, gives false.
     */
    private class ResultOkContract(
        private val intent: Intent,
    ) : androidx.activity.result.contract.ActivityResultContract<Unit, Boolean>() {
        override fun createIntent(
            context: Context,
            input: Unit,
        ): Intent {
            return this.intent
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): Boolean {
            return resultCode == Activity.RESULT_OK
        }
    }
}
