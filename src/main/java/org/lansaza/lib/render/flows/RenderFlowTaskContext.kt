/*
 * Holds the working state of one render-flow task: typed parameter values, local and global
 * variables, files it creates, and the update and feature flags that its formula evaluations
 * produce. Parameters are read from the task, converted by their spec and cached in paramValues.
 * Formula-enabled text is evaluated by a lazily built TemplateParser against one shared
 * ParserState, so local variables stored earlier are visible to later formulas. Each evaluation
 * passes its flags and touched globals to applyUpdates, and callers collect them afterwards
 * through getPendingUpdateFlags or mergeUpdatesInto.
 */
package org.lansaza.lib.render.flows

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.io.IOException
import java.net.URI
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.lib.AppLog
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.content.request.RequestManager
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.parser.TemplateParser
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.flows.actions.FlowValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetLocalVar
import org.lansaza.lib.render.flows.params.FlowParam
import org.lansaza.lib.render.flows.params.RenderFlowParamSpec

/**
 * expressionContext is shared by every formula evaluation, token parse and local-variable write of
 * this task, and flowStorageDir is created on first use by createStorageFile.
 */
data class RenderFlowTaskContext(
    private val flow: RenderFlow,
    private val globalsContext: GlobalsContext,
    private val kContext: KContext,
    private val task: RenderFlow2,
    private val expressionContext: ParserState = ParserState(kContext, UpdateFlags(), FeatureFlags(), null),
    private val globalsWriteScheduler: Scheduler,
    val state: FlowState = FlowState(),
    val flowStorageDir: File, // Use to store temporary files
    val logger: FlowLogger,
    val isTestContext: Boolean = false,
    val isPreviewContext: Boolean = kContext.isPreview()
) {
    val appContext: Context = kContext.getAndroidContext()
    /**
     * Caches typed values by param id on the first resolveParam call for that id. Formula results
     * are not stored, so a formula is evaluated again on every call.
     */
    val paramValues = ConcurrentHashMap<String, Any?>()
    private val expressionParser by lazy { TemplateParser(kContext) }
    private val updateFlags = UpdateFlags()
    private val featureFlags = FeatureFlags()
    /**
     * Holds only the names reported through applyUpdates; setGlobal does not add to this set.
     */
    private val updatedGlobals = mutableSetOf<String>()
    private val createdFiles = mutableListOf<File>()
    private var hasUpdates = false

    /** The id of the time zone of the context's clock, such as "Europe/Rome". */
    val flowId: String get() {
        return kContext.getNow().getZone().getID()
    }

    /** The time of the context's clock, in its zone. */
    val now: ZonedDateTime get() = kContext.getNow().let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it.millis), ZoneId.of(it.zone.id)) }

    /**
     * Returns the accumulated flags object itself, not a copy, once applyUpdates has run at least
     * once.
     */
    fun getPendingUpdateFlags(): UpdateFlags? {
        if (!hasUpdates) return null
        return updateFlags
    }


    fun getCreatedFiles(): List<File> {
        return createdFiles.toList()
    }

    /** Returns the typed value of [spec], as [resolveParam] does. */
    inline fun <reified T> getParamValue(spec: RenderFlowParamSpec<T>): T = resolveParam(spec)

    fun getParamValue(id: String): String? {
        return task.params[id]?.value
    }

    /**
     * For example, a Text spec with allowFormula whose raw value is a formula string is converted
     * once and cached as that string, then evaluated again on each call with fetchContent passed
     * through.
     */
    inline fun <reified T> resolveParam(spec: RenderFlowParamSpec<T>, fetchContent: Boolean = false): T {
        var typedValue: Any? = paramValues[spec.id]
        if (typedValue == null) {
            typedValue = spec.fromString(getParamValue(spec.id))
            paramValues[spec.id] = typedValue
        }
        // Parse formulas
        if (spec is FlowParam.Text && spec.allowFormula && typedValue is String) {
            val parsedString = evaluateFormula(typedValue, fetchContent)
            logger.debug("Parsed '$typedValue' => '${parsedString}'")
            typedValue = parsedString
        }
        return typedValue as T
    }

    /**
     * Records flags and globals after the first evaluation. When fetchContent is set and a content
     * update was flagged, it asks RequestManager for content URLs and evaluates a second time only
     * if any come back. Parser errors are logged, not thrown.
     */
    @PublishedApi
    internal fun evaluateFormula(formula: String, fetchContent: Boolean = false): String {
        expressionParser.setText(formula, expressionContext)
        var parsedString = expressionParser.evaluate(expressionContext, true)

        applyUpdates(expressionContext.getUpdateFlags(), expressionContext.getFeatureFlags(), expressionContext.getGlobals())

        if (fetchContent && expressionContext.getUpdateFlags().contains(UpdateFlags.FLAG_UPDATE_CONTENT)) {
            val contentUrls = RequestManager.getContentUrls(appContext, expressionContext.getContentRequests(), false)!!
            if (contentUrls.isNotEmpty()) {
                parsedString = expressionParser.evaluate(expressionContext, true)
            }
        }

        expressionContext.getErrors().forEach {
            logger.error(it.toString())
        }

        return parsedString
    }

    fun hasGlobal(global: String): Boolean {
        return globalsContext.hasGlobal(global)
    }

    /**
     * Uses the same shared parser state as evaluateFormula, but returns the tokens without
     * evaluating them or applying updates.
     */
    fun parseForEditing2(formula: String): ParsedExpression {
        expressionParser.setText(formula, expressionContext)
        return expressionParser.getParsedTokens(expressionContext)
    }


    fun clearCreatedFiles() {
        createdFiles.clear()
    }

    fun sendBroadcast(intent: Intent) {
        // Extras are logged as key=value pairs joined by commas; Bundle.getString yields null for
        // extras that are not strings.
        val extras = intent.extras?.let { bundle -> bundle.keySet().joinToString(",") { it + "=" + bundle.getString(it) } }
        logger.info("Sending broadcast '${intent.action}', extras: $extras, pkg: ${intent.`package`}")
        if (!isTestContext && !isPreviewContext) {
            appContext.sendBroadcast(intent)
        }
    }

    fun setGlobalFile(global: String, value: File) {
        setGlobal(global, "file://${value.absolutePath}")
        createdFiles.add(value)

        logger.info("Global var $global => $value")
    }

    fun setGlobalText(global: String, value: String) {
        setGlobal(global, value)

        logger.info("Global var $global => ${value.trim()}")
    }

    @SuppressLint("CheckResult")
    private fun setGlobal(global: String, value: String) {
        AppLog.debug(LogTags.logTag(this), "Setting global $global => $value")
        if (!isTestContext) {
            // Globals are written on the dedicated scheduler
            Single
                .fromCallable {
                    globalsContext.setGlobalValue(global.lowercase(Locale.ROOT), value)
                }
                .subscribeOn(globalsWriteScheduler)
                .observeOn(globalsWriteScheduler)
                .subscribe(
                    {
                    },
                    { error ->
                        AppLog.warnWithCause(LogTags.logTag(this), "Unable to set global", error)
                    }
                )
        }
    }

    fun storeLocalVar(key: String, data: FlowValue<*>, storeMode: RenderFlowActionSetLocalVar.StoreMode = RenderFlowActionSetLocalVar.StoreMode.AUTO): String? {
        return when (data) {
            is RenderFlowActionValue.Empty -> null
            is RenderFlowActionValue.Text -> {
                when (storeMode) {
                    RenderFlowActionSetLocalVar.StoreMode.FILE -> {
                        val value = createStorageFile().apply {
                            writeText(data.value)
                        }
                        "file://${value.absolutePath}"
                    }
                    else -> {
                        data.value
                    }
                }
            }
            is RenderFlowActionValue.FilePath -> {
                val strValue = data.value
                when (storeMode) {
                    RenderFlowActionSetLocalVar.StoreMode.TEXT -> {
                        File(URI(strValue)).readText()
                    }
                    else -> strValue
                }
            }
            else -> null
        }.also { if (it != null) putLocalVar(key, it) }
    }

    fun isGlobalUpdated(global: String): Boolean {
        return updatedGlobals.contains(global)
    }

    private fun putLocalVar(key: String, value: String) {
        expressionContext.setLocalVar(key, value)
        logger.info("Local var $key => ${value.trim()}")
    }

    /**
     * Sets hasUpdates even when every argument is null; null arguments are simply skipped.
     */
    fun applyUpdates(updateFlags: UpdateFlags?, featureFlags: FeatureFlags? = FeatureFlags.EMPTY, globals: Collection<String>? = emptySet()) {
        hasUpdates = true
        if (updateFlags != null) this.updateFlags.add(updateFlags)
        if (featureFlags != null) this.featureFlags.add(featureFlags)
        if (globals != null) updatedGlobals.addAll(globals)
    }

    /**
     * Names are the task id, a dash, four random alphanumerics and .task, so task t1 gives a name
     * like t1-a9Kz.task.
     */
    @Throws(IOException::class)
    fun createStorageFile(): File {
        if (!flowStorageDir.exists()) {
            flowStorageDir.mkdirs()
        }
        return File(flowStorageDir, "${task.id}-${RandomStringUtils.randomAlphanumeric(4)}.task").apply {
            createNewFile()
        }
    }

    /**
     * Adds this context's flags and updated globals to the caller's collections without clearing
     * its own.
     */
    fun mergeUpdatesInto(updateFlags: UpdateFlags, featureFlags: FeatureFlags, globals: MutableSet<String>) {
        updateFlags.add(this.updateFlags)
        featureFlags.add(this.featureFlags)
        globals.addAll(updatedGlobals)
    }
}
