/*
 * Opens whatever an intent URI describes. The editor validator and the executor both parse the
 * text with Intent.parseUri in intent-scheme mode, so text that does not parse throws at either
 * point. The intent is always logged, but it is started only in a real run, and the input passes
 * on unchanged.
 */
package org.lansaza.lib.render.flows.actions.defs

import android.content.Intent
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.params.FlowParam.Text
import resources.R

/**
 * Starts the activity an intent URI names, such as "intent:#Intent;action=...;end" or a plain
 * link
 *
 * - Input: Any
 * - Output: the input, unchanged
 */
object IntentUriAction : ActionDef {

    /**
     * The validator checks only that the text parses; the parsed intent is thrown away.
     */
    val uriParam = Text(
        "intent_uri",
        R.string.flow_param_intent_uri,
        "",
        hint = "intent:#Intent;action=android.intent.action.VIEW;end",
        allowFormula = true,
        valueValidator = { Intent.parseUri(it, Intent.URI_INTENT_SCHEME) }
    )

    override val spec = RenderFlowActionSpec(
        titleResId = R.string.flow_action_intent_uri,
        iconResId = R.drawable.ic_send_data,
        outputType = RenderFlowActionOutput.CLONE,
        params = listOf(uriParam)
    )

    /**
     * A URI that does not parse fails the action; test and preview runs only log the intent.
     */
    override val executor = RenderFlowAction2.create { fc, data ->
        val intent = Intent.parseUri(fc.getParamValue(uriParam).trim(), Intent.URI_INTENT_SCHEME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The log comes before the context check, so test and preview runs still show which intent
        // would start.
        fc.logger.info("Starting $intent")
        if (!fc.isTestContext && !fc.isPreviewContext) {
            // The activity is started from the application context, not an activity, which is why
            // the NEW_TASK flag added above is needed by Android.
            fc.appContext.startActivity(intent)
        }
        Result.success(data)
    }
}
