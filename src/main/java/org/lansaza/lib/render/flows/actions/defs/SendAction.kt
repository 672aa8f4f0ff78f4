/*
 * Defines a flow action that sends the incoming data value out as a broadcast Intent. SendAction
 * declares its parameters (mode, action, package, name, fail-if-empty) through spec, and the
 * executor reads each one from the flow context, storing the parsed value in fc.paramValues so
 * later lookups in that context skip parsing. In mode "BC" it broadcasts the user's action with
 * one string extra and an optional target package. Any other mode sends a fixed SEND_VAR intent
 * carrying this app variant's file extension, the variable name and the value. Problems come back
 * as Result.failure, and success yields an empty value.
 */
package org.lansaza.lib.render.flows.actions.defs

import android.content.Intent
import cf.AppResources
import java.io.IOException
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.AppVariant
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue
import org.lansaza.lib.render.flows.params.FlowParam

object SendAction : ActionDef {

    /**
     * The first segment must start with a letter, but later dot-separated segments may start with
     * a digit or underscore: "com.example.app1" matches, while "1com" and "com." do not.
     */
    private val PACKAGE_NAME_REGEX =
        "^[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z0-9_]+)*$".toRegex()

    /**
     * The entries are built once, when the object is initialised. "BC" is always offered, plus one
     * key per variant's preset file extension. The filter drops the running variant unless it is
     * the watch variant.
     */
    val modeParam = FlowParam.Option(
        id = "mode",
        titleResId = AppResources.string.flow_action_send_mode,
        default = "BC",
        entries = mutableMapOf<String, Any>(
            "BC" to AppResources.string.flow_action_send_mode_broadcast
        ).also { map ->
            // Every other variant is a valid target, the current one only when it is the watch variant
            AppVariant.variants.filter { variant ->
                !(BuildEnv.getAppVariant() == variant && variant != AppVariant.watchVariant)
            }.forEach { variant ->
                val isWatch = BuildEnv.getAppVariant() == variant && variant == AppVariant.watchVariant
                // Keys are file extensions, so if two variants share an extension the later one
                // overwrites the earlier entry.
                map[variant.presetVariant.fileExtension] = FlowParam.Option.StringResource(
                    AppResources.string.flow_action_send_to,
                    arrayOf<Any>(
                        if (isWatch) {
                            // isWatch is true only when the running variant is the watch variant,
                            // so that entry gets the watch label instead of its extension.
                            AppResources.string.option_touch_target_watch
                        } else {
                            variant.presetVariant.fileExtension
                        }
                    ))

            }
        }.toMap()
    )

    /**
     * This is shown only in broadcast mode. It defaults to empty, but the executor rejects an
     * empty action when mode is "BC".
     */
    val actionParam = FlowParam.Text(
        id = "action",
        titleResId = AppResources.string.flow_action_send_action,
        default = "",
        visible = { it.findParamValue(modeParam.id) == "BC" }
    )

    /**
     * An empty value passes validation and means no package restriction, because the executor
     * calls setPackage only for a non-empty package.
     */
    val packageParam = FlowParam.Text(
        id = "package",
        titleResId = AppResources.string.flow_action_send_pkg,
        default = "",
        visible = { it.findParamValue(modeParam.id) == "BC" },
        valueValidator = {
            require(it.isEmpty() || PACKAGE_NAME_REGEX.matches(it)) {
                "Invalid package name: $it"
            }
        }
    )

    val nameParam = FlowParam.Text(
        id = "name",
        titleResId = AppResources.string.flow_action_send_name,
        default = ""
    )

    val failIfEmptyParam = FlowParam.Switch(
        id = "fail_if_empty",
        titleResId = AppResources.string.flow_param_fail_empty,
        default = false
    )

    /**
     * failIfEmptyParam is in this list, so it can be set from the action's parameters.
     */
    override val spec: RenderFlowActionSpec =
        RenderFlowActionSpec(
            titleResId = AppResources.string.flow_action_send,
            iconResId = AppResources.drawable.ic_send_data,
            outputType = RenderFlowActionOutput.CLONE,
            params = listOf(
                modeParam,
                actionParam,
                packageParam,
                nameParam,
                failIfEmptyParam
            )
        )

    /**
     * Each parameter is read the same way: take the cached value from fc.paramValues, or else
     * parse the raw string with fromString and cache the result.
     */
    override val executor: RenderFlowAction2 =
        RenderFlowAction2.create { fc, data ->
            val mode: String = (fc.paramValues[modeParam.id] as? String
                ?: modeParam.fromString(fc.getParamValue(modeParam.id)).also { mode ->
                    fc.paramValues[modeParam.id] = mode
                }) as String

            val actionId: String = fc.paramValues[actionParam.id] as? String
                ?: actionParam.fromString(fc.getParamValue(actionParam.id)).also { action ->
                    fc.paramValues[actionParam.id] = action
                }
            // When formulas are allowed, the evaluated result is cast to String, so a non-String
            // result throws ClassCastException instead of returning a failure.
            val actionName = if (actionParam.allowFormula) {
                fc.evaluateFormula(actionId, false).also {
                    fc.logger.debug("Parsed '$actionId' => '$it'")
                } as String
            } else {
                actionId
            }

            // Just in case, verify again the input parameters
            if (actionName.isEmpty() && mode == "BC") {
                // This check runs after formula evaluation, so an action formula that evaluates to
                // "" also fails here.
                return@create Result.failure(
                    IllegalArgumentException("Action cannot be empty")
                )
            }
            // If running on Watch context
            if (BuildEnv.isWatchfacePackage() &&
                mode.equals(PresetVariant.defaultVariant().fileExtension, ignoreCase = true)
            ) {
                // When running inside the watchface package, a mode equal to the default variant's
                // extension (compared ignoring case) would target this same app, so it is refused.
                return@create Result.failure(
                    IllegalArgumentException("Cannot send to self")
                )
            }

            // Verify if we want to block for empty input values
            val failIfEmpty = fc.paramValues[failIfEmptyParam.id] as? Boolean
                ?: failIfEmptyParam.fromString(fc.getParamValue(failIfEmptyParam.id)).also { failIfEmpty ->
                    fc.paramValues[failIfEmptyParam.id] = failIfEmpty
                }
            // Emptiness is checked on the raw data before it is converted to a string below.
            if (failIfEmpty && data.isEmpty) {
                return@create Result.failure(
                    IOException("Value empty and 'fail if empty' set")
                )
            }

            // A null data value is sent as "".
            val value = data.value?.toString().orEmpty()

            val varNameParam: String = fc.paramValues[nameParam.id] as? String
                ?: nameParam.fromString(fc.getParamValue(nameParam.id)).also { name ->
                    fc.paramValues[nameParam.id] = name
                }
            val varName = if (nameParam.allowFormula) {
                fc.evaluateFormula(varNameParam, false).also {
                    fc.logger.debug("Parsed '$varNameParam' => '$it'")
                } as String
            } else {
                varNameParam
            }

            // If 'Broadcast' selected, just send an standard Broadcast
            if (mode == "BC") {
                val pkgParam: String = fc.paramValues[packageParam.id] as? String
                    ?: packageParam.fromString(fc.getParamValue(packageParam.id)).also { pkg ->
                        fc.paramValues[packageParam.id] = pkg
                    }
                val pkg = if (packageParam.allowFormula) {
                    fc.evaluateFormula(pkgParam, false).also {
                        fc.logger.debug("Parsed '$pkgParam' => '$it'")
                    } as String
                } else {
                    pkgParam
                }
                // The extra is keyed by the evaluated name, even when that name is empty.
                val intent = Intent(actionName).apply {
                    putExtra(varName, value)
                    if (pkg.isNotEmpty()) {
                        setPackage(pkg)
                    }
                }
                // When no package is set, the broadcast goes to any receiver that matches the
                // action.
                fc.sendBroadcast(intent)
            } else {
                // Send it using our internal var_send action
                val intent = Intent("org.lansaza.action.SEND_VAR").apply {
                    // The receiver gets the sender's own variant extension here, not the selected
                    // mode.
                    putExtra("org.lansaza.action.EXT_NAME", BuildEnv.getAppVariant().presetVariant.fileExtension)
                    putExtra("org.lansaza.action.VAR_NAME", varName)
                    putExtra("org.lansaza.action.VAR_VALUE", value)
                }
                fc.sendBroadcast(intent)
            }
            // Sent data is not passed on. The action reports success with an empty value as soon
            // as sendBroadcast returns.
            return@create Result.success(RenderFlowActionValue.Empty())
        }
}
