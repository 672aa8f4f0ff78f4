/*
 * Defines the parameter kinds a render flow task editor works with. Each nested data class
 * converts between a typed value and a normalized stored string, builds a display string, and
 * checks raw editor input, returning a RenderFlowParamResult. When given null, fromString returns
 * the declared default. For cron and URI values, it also returns the default when the text fails
 * to parse, while parseValue reports that failure instead. An optional RenderFlowTaskContext
 * enables global lookup, formula evaluation, cron previews in the context's time zone, label
 * resolution and URI permission grants. Without a context, those steps are skipped.
 */
package org.lansaza.lib.render.flows.params

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.StringRes
import com.cronutils.model.definition.CronDefinitionBuilder
import com.cronutils.model.time.ExecutionTime
import com.cronutils.parser.CronParser
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.utils.Labeled
import org.ocpsoft.prettytime.PrettyTime
import java.time.ZonedDateTime
import com.cronutils.model.Cron
import com.cronutils.model.CronType
import java.util.Date

sealed class FlowParam<T : Any> : RenderFlowParamSpec<T> {
    data class GlobalVar(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: (FlowEditorTaskData) -> Boolean = { true }
    ) : RenderFlowParamSpec<String> {

        override fun toStringValue(value: String): String {
            return RenderFlowParamValue.normalize(value)
        }

        override fun fromString(value: String?): String {
            return value ?: default
        }

        // With a context, the global lookup runs first, so its failure message wins over the blank
        // check. Without a context, only blankness is checked.
        override fun parseValue(value: String, fc: RenderFlowTaskContext?): RenderFlowParamResult<Unit> {
            return when {
                fc != null && !fc.hasGlobal(value) -> RenderFlowParamResult.Factory.failure(
                    "Global not found"
                )

                value.isBlank() -> RenderFlowParamResult.Factory.failure(
                    "You must provide a value"
                )

                else -> RenderFlowParamResult.Factory.success(toStringValue(value))
            }
        }
    }

    data class Text(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
        val hint: String? = null,
        val allowFormula: Boolean = false,
        val singleLine: Boolean = true,
        val expandable: Boolean = false,
        val valueValidator: (String) -> Unit = {},
    ) : RenderFlowParamSpec<String> {

        override fun toStringValue(value: String): String {
            return RenderFlowParamValue.normalize(value)
        }

        override fun fromString(value: String?): String {
            return value ?: default
        }

        // Display text is the formula's evaluated result when formulas are allowed and a context
        // exists. A null evaluation falls back to the stored text.
        override fun toDisplayValue(value: String?, fc: RenderFlowTaskContext?): String {
            val originalValue = fromString(value)
            if (allowFormula && fc != null) {
                return fc.evaluateFormula(originalValue) ?: originalValue
            }
            return originalValue
        }

        // Only the formula path runs valueValidator and carries the ParsedExpression. Plain input
        // is just normalized and always succeeds.
        override fun parseValue(
            value: String,
            fc: RenderFlowTaskContext?
        ): RenderFlowParamResult<ParsedExpression?> {
            if (allowFormula && fc != null) {
                val parsedExpression = fc.parseForEditing2(value)
                return try {
                    // A validator signals rejection by throwing, which the catch turns into a
                    // failure result. On success, the stored string is the parsed result rather
                    // than the raw input, and parser errors are passed along joined by newlines.
                    valueValidator(parsedExpression.result)
                    RenderFlowParamResult.Factory.success(
                        toStringValue(parsedExpression.result),
                        parsedExpression.errors.joinToString("\n"),
                        parsedExpression
                    )
                } catch (e: Exception) {
                    RenderFlowParamResult.Factory.fromThrowable(e)
                }
            }
            return RenderFlowParamResult.Factory.success(toStringValue(value))
        }

    }

    data class Switch(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Boolean,
        override val visible: (FlowEditorTaskData) -> Boolean = { true }
    ) : RenderFlowParamSpec<Boolean> {
        // Booleans are stored as "1" or "0", and fromString reads back true only for exactly "1".
        override fun toStringValue(value: Boolean): String {
            return RenderFlowParamValue.normalize(if (value) "1" else "0")
        }

        override fun fromString(value: String?): Boolean {
            return value?.let { it == "1" } ?: default
        }

        override fun parseValue(value: String, fc: RenderFlowTaskContext?): RenderFlowParamResult<Unit> {
            return try {
                // String.toBoolean is true only for "true" in any case, so "TRUE" stores "1" and
                // "yes" stores "0".
                RenderFlowParamResult.Factory.success(toStringValue(value.toBoolean()))
            } catch (e: Exception) {
                RenderFlowParamResult.Factory.fromThrowable(e)
            }
        }
    }

    data class CronString(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Cron,
        override val visible: (FlowEditorTaskData) -> Boolean = { true }
    ) : RenderFlowParamSpec<Cron> {
        companion object {
            private val parser = CronParser(
                CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX)
            )

            @JvmStatic
            fun parseExpression(expression: String): Cron {
                return parser.parse(expression)
            }
        }

        override fun toStringValue(value: Cron): String {
            return RenderFlowParamValue.normalize(value.asString())
        }

        override fun toDisplayValue(value: String?, fc: RenderFlowTaskContext?): String {
            return try {
                // With a flow context the current time is taken in its zone, as the cron trigger
                // does; without one the system zone is used.
                val timeZone = fc?.now ?: ZonedDateTime.now()
                // timeToNextExecution yields an Optional. If no future run exists, get() throws,
                // and the catch shows the exception message as the display text.
                val nextTime = ExecutionTime.forCron(fromString(value)).timeToNextExecution(timeZone)
                val duration = nextTime.get().toMillis()
                val now = Date()
                // The wait is re-anchored to the current wall clock so PrettyTime can render it
                // relative to now. A 300000 ms wait, for example, prints as something like "5
                // minutes from now".
                val relativeDate = Date(now.time + duration)
                PrettyTime()
                    .setReference(now)
                    .format(relativeDate)
            } catch (e: Exception) {
                e.localizedMessage ?: e.message.orEmpty()
            }
        }

        // Round-tripping through the parser rewrites stored text into the parser's canonical form.
        // Text that fails to parse is replaced by the default's form.
        override fun normalizeValue(value: String?): String {
            return fromString(value).asString()
        }

        // Only IllegalArgumentException from parsing falls back to the default; other exceptions
        // propagate to the caller.
        override fun fromString(value: String?): Cron {
            return value?.let {
                try {
                    parser.parse(it)
                } catch (exception: IllegalArgumentException) {
                    default
                }
            } ?: default
        }

        // Unlike fromString, any parse exception here becomes a failure result, so the editor can
        // show the error instead of silently using the default.
        override fun parseValue(value: String, fc: RenderFlowTaskContext?): RenderFlowParamResult<Cron> {
            return try {
                val parsedExpression = parser.parse(value)
                RenderFlowParamResult.Factory.success(toStringValue(parsedExpression), null, parsedExpression)
            } catch (e: Exception) {
                RenderFlowParamResult.Factory.fromThrowable(e)
            }
        }
    }

    data class DocumentFile(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: Uri,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
    ) : RenderFlowParamSpec<Uri> {
        override fun toStringValue(value: Uri): String {
            return RenderFlowParamValue.normalize(value.toString())
        }

        override fun toDisplayValue(value: String?, fc: RenderFlowTaskContext?): String {
            // Remove any content resolver information. eg: Some Folder:foo.extension => foo.extension
            return fromString(value).lastPathSegment?.replace(".*:".toRegex(), "")
                ?: super.toDisplayValue(value, fc)
        }

        override fun fromString(value: String?): Uri {
            return value?.let {
                try {
                    Uri.parse(it)
                } catch (exception: IllegalArgumentException) {
                    default
                }
            } ?: default
        }

        override fun parseValue(value: String, fc: RenderFlowTaskContext?): RenderFlowParamResult<Uri?> {
            return try {
                val uri = Uri.parse(value)
                RenderFlowParamResult.Factory.success(toStringValue(uri), null, uri)
            } catch (e: Exception) {
                RenderFlowParamResult.Factory.fromThrowable(e)
            }
        }

        // A persistable read grant keeps the picked document readable after the app restarts. The
        // call happens only when both the value and the context are present, and Android throws
        // SecurityException if the URI offers no persistable grant.
        override fun applyValue(value: String?, fc: RenderFlowTaskContext?) {
            if (value != null && fc != null) {
                val uri = fromString(value)
                fc.appContext.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }
    }


    /**
     * Stored values are entry keys; the mapped values of type T only supply labels through
     * resolveLabel.
     */
    data class Option<T>(
        override val id: String,
        @StringRes override val titleResId: Int,
        override val default: String,
        override val visible: (FlowEditorTaskData) -> Boolean = { true },
        val entries: Map<String, T>
    ) : RenderFlowParamSpec<String> {
        override fun toStringValue(value: String): String {
            return RenderFlowParamValue.normalize(value)
        }

        override fun fromString(value: String?): String {
            return value ?: default
        }

        override fun toDisplayValue(value: String?, fc: RenderFlowTaskContext?): String {
            val entryValue = fromString(value)
            // The key is looked up in entries, and its value is turned into a label only when a
            // context supplies an app Context. An unknown key, or a missing context, shows the raw
            // key instead.
            return entries.keys.firstOrNull { it == entryValue }?.let { entries[it] }
                ?.let { fc?.appContext?.let { appContext -> resolveLabel(appContext, it) } }
                ?: entryValue
        }

        // Any string is accepted, including keys absent from entries.
        override fun parseValue(value: String, fc: RenderFlowTaskContext?): RenderFlowParamResult<Unit> {
            return RenderFlowParamResult.Factory.success(toStringValue(value))
        }

        // Produces key-to-label pairs for building a picker, keeping the iteration order of
        // entries.
        fun toLabelMap(appContext: Context): Map<String, String> {
            return entries.map { entry ->
                entry.key to resolveLabel(appContext, entry.value)
            }.toMap()
        }

        // A format-string resource plus its arguments. Int arguments are themselves tried as
        // string resources when resolved.
        data class StringResource(
            val resId: Int,
            val args: Array<Any>
        )

        // Resolution depends on the runtime type of the entry value. Labeled values label
        // themselves, and an Int is treated as a string resource id, showing the number when no
        // such resource exists. StringResource is formatted with its arguments, and anything else
        // uses toString.
        private fun resolveLabel(appContext: Context, v: T): String {
            return when (v) {
                is Labeled -> v.label(appContext)
                is Int -> try {
                    appContext.getString(v)
                } catch (exception: Resources.NotFoundException) {
                    v.toString()
                }

                is StringResource -> try {
                    // Each Int argument is replaced by its string resource when one exists and
                    // otherwise kept as the number. For example, args of 42 and "x" with no
                    // resource 42 are formatted as-is.
                    appContext.getString(v.resId, *v.args.map {
                        if (it is Int) {
                            try {
                                appContext.getString(it)
                            } catch (_: Resources.NotFoundException) {
                                it
                            }
                        } else {
                            it
                        }
                    }.toTypedArray())
                } catch (exception: Resources.NotFoundException) {
                    "Invalid resource ID"
                }

                else -> v.toString()
            }
        }
    }

}
