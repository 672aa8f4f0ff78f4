/*
 * Defines a flow action that sends an HTTP request and saves the response body to a storage file,
 * returning that file's path as the action's output. The URL, headers and body can be formulas,
 * which are evaluated from the task context before use. Headers are parsed line by line, and a
 * default User-Agent is added when none is given. Only POST, PUT and DELETE attach a body. The
 * data and data-type fields are shown in the editor only when the method is not GET.
 */
package org.lansaza.lib.render.flows.actions.defs

import android.webkit.URLUtil
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.lansaza.http.ApiClient
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.FlowValue
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue
import org.lansaza.lib.render.flows.params.FlowParam
import resources.AppResources.DrawableResources
import resources.AppResources.StringResources

/**
 * call.execute() below blocks the calling thread until the response arrives.
 */
@Suppress("BlockingMethodInNonBlockingContext")
object WebGetAction : ActionDef {

    override val spec
        get() = definition

    override val executor
        get() = webGetExecutor

    /**
     * Looks up each formula-enabled text parameter (URL, data, headers) and discards the values,
     * so only the side effects of the lookup matter here.
     */
    override fun onContextReady(fc: RenderFlowTaskContext) {
        this.spec.params.filterIsInstance<FlowParam.Text>().filter { it.allowFormula }
            .forEach {
                fc.getParamValue(it.id)
            }
    }

    private object WebGetExecutor {

        /**
         * sourceValue is ignored. The request is built only from this action's own parameters.
         */
        fun run(
            fc: RenderFlowTaskContext,
            @Suppress("UNUSED_PARAMETER") sourceValue: FlowValue<*>
        ): Result<FlowValue<*>> {

            var url = fc.getParamValue(urlParam)

            if (urlParam.allowFormula) {
                val nUrl = fc.evaluateFormula(url, true)
                fc.logger.debug("Parsed '$url' => '$nUrl'")
                url = nUrl
            }

            var headers = fc.getParamValue(headersParam)
            if (headersParam.allowFormula) {
                val nHeaders = fc.evaluateFormula(headers, false)
                fc.logger.debug("Parsed '$headers' => '$nHeaders'")
                headers = nHeaders
            }

            val method = fc.getParamValue(methodParam)
            val ignoreSslErrors = fc.getParamValue(ignoreSslParam)

            // The URL is checked after formula evaluation. This throw sits outside the try below,
            // so it propagates instead of becoming a Result.failure.
            if (!URLUtil.isValidUrl(url)) {
                throw IllegalArgumentException("Invalid URL: $url")
            }

            val api = ApiClient.httpCall(
                fc.appContext,
                ApiClient.normalizeUrl(url)
            ) {
                setVerbose(ignoreSslErrors)
                setEncodeUrl(true)

                var hasUserAgent = false

                // Each header line must split on ":" into exactly two parts. "Accept:
                // application/json" gives the header Accept with the value application/json.
                // "Host: a.com:8080" splits into three parts and is skipped silently.
                headers.trim().nullIfEmpty()?.lines()?.forEach { line ->
                    val items = line.split(":")
                    if (items.size == 2) {
                        val headerItems = items.map { it.trim() }
                        // The match is case-insensitive, so "user-agent: x" also suppresses the
                        // default below.
                        if (headerItems.first().equals("User-Agent", true)) {
                            hasUserAgent = true
                        }
                        addHeader(headerItems.first(), headerItems.last())
                    }
                }
                if (!hasUserAgent) {
                    addHeader("User-Agent", userAgent)
                }
            }

            val call = api.newCall {
                // The method is compared case-insensitively. For any method other than POST, PUT
                // or DELETE, the builder is left untouched and no body is read.
                if (!method.equals("POST", true) && !method.equals("PUT", true) && !method.equals(
                        "DELETE",
                        true
                    )
                ) {
                    return@newCall
                }
                var data = fc.getParamValue(dataParam)
                if (dataParam.allowFormula) {
                    val nData = fc.evaluateFormula(data, false)
                    fc.logger.debug("Parsed '$data' => '$nData'")
                    data = nData
                }
                val dataType = fc.getParamValue(dataTypeParam)
                // The data type is looked up as an entry key, so "Json" becomes application/json.
                // An unknown value is used as the media type itself. If it cannot be parsed, the
                // body has no content type.
                val body = data.toRequestBody((dataTypeParam.entries[dataType] ?: dataType).toMediaTypeOrNull())

                it.method(method.uppercase(Locale.ROOT), body)
            }

            try {
                fc.logger.info("HTTP $method $url")
                val response = call.execute()
                fc.logger.info("Response code: ${response.code}")
                // Non-2xx codes throw here and are caught below, so they are returned as a
                // failure, not thrown.
                if (!response.isSuccessful) {
                    throw InterruptedException("Failed ${response.code}: ${response.body}")
                }
                fc.createStorageFile().let { file ->
                    response.body?.byteStream()?.use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    } ?: return Result.success(RenderFlowActionValue.Empty())
                    return Result.success(RenderFlowActionValue.FilePath("file://${file.absolutePath}"))
                }
            } catch (e: Exception) {
                return Result.failure(e)
            }

        }

    }

    /**
     * The comparison with "GET" is case-sensitive. Any other stored method value, or a missing
     * one, makes the data field visible.
     */
    private object DataFieldPredicate : (FlowEditorTaskData) -> Boolean {
        override fun invoke(scope: FlowEditorTaskData): Boolean {
            return scope.findParamValue(methodParam.id) != "GET"
        }

    }

    /**
     * Uses the same rule as DataFieldPredicate, applied to the data-type selector.
     */
    private object DataTypePredicate : (FlowEditorTaskData) -> Boolean {
        override fun invoke(scope: FlowEditorTaskData): Boolean {
            return scope.findParamValue(methodParam.id) != "GET"
        }
    }

    private val webGetExecutor = RenderFlowAction2.create(WebGetExecutor::run)

    /**
     * Prefers the system's http.agent property and falls back to a fixed mobile browser string. It
     * is used only when the headers lack a User-Agent.
     */
    private val userAgent =
        System.getProperty("http.agent") ?: "Mozilla/5.0 (Linux; Android 10; SM-A205U) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.5304.141 Mobile " +
                "Safari/537.36."

    /**
     * The id "uri" is the key that getParamValue and findParamValue use to look up the stored
     * value.
     */
    val urlParam = FlowParam.Text(
        id = "uri",
        titleResId = StringResources.flow_action_web_get_url,
        default = "",
        hint = "https://host.com",
        allowFormula = true,
    )

    val ignoreSslParam = FlowParam.Switch(
        id = "ignore_ssl_errors",
        titleResId = StringResources.flow_action_web_get_ignore_ssl_errors,
        default = false,
    )

    /**
     * Each entry maps a label to the identical method name, which run uppercases before use.
     */
    val methodParam = FlowParam.Option(
        id = "method",
        titleResId = StringResources.flow_action_web_get_method,
        default = "GET",
        entries = mapOf(
            Pair("GET", "GET"),
            Pair("POST", "POST"),
            Pair("PUT", "PUT"),
            Pair("DELETE", "DELETE"),
        ),
    )

    /**
     * Entry keys are the stored choices. Their values are the media types placed on the request
     * body.
     */
    val dataTypeParam = FlowParam.Option(
        id = "data_type",
        titleResId = StringResources.flow_action_web_get_data_type,
        default = "Json",
        visible = DataTypePredicate,
        entries = mapOf(
            Pair("Json", "application/json"),
            Pair("UrlEncoded", "application/x-www-form-urlencoded"),
        ),
    )

    /**
     * Read only inside newCall, and only for POST, PUT and DELETE.
     */
    val dataParam = FlowParam.Text(
        id = "data",
        titleResId = StringResources.flow_action_web_get_data,
        default = "",
        visible = DataFieldPredicate,
        hint = """
            {
            "param1": "value1"
            }
        """.trimIndent(),
        singleLine = true,
        allowFormula = true,
    )

    /**
     * Holds one "Name: value" header per line. The text is trimmed, and blank input adds only the
     * default User-Agent.
     */
    val headersParam = FlowParam.Text(
        id = "headers",
        titleResId = StringResources.flow_action_web_get_headers,
        default = "",
        hint = "Accept: application/json",
        singleLine = true,
        allowFormula = true,
        expandable = true,
    )

    /**
     * The params list fixes the order in which the parameters appear in the action.
     */
    private val definition = RenderFlowActionSpec(
        titleResId = StringResources.function_webget_title,
        iconResId = DrawableResources.ic_function_wg,
        outputType = RenderFlowActionOutput.DATA,
        params = listOf(
            urlParam, ignoreSslParam, headersParam, methodParam,
            dataTypeParam, dataParam
        ),
    )

}
