/*
 * Returns one field of a watch complication, chosen by a numeric id and a type name and read from
 * the ComplicationBroker in the parser state. Missing text falls back to an empty string and
 * missing range data to 0. The image types return a content URI string instead of data. The
 * function is offered only in variants with data complications.
 */
package org.lansaza.lib.parser.functions

import cf.R
import org.lansaza.config.BuildEnv
import org.lansaza.lib.ContentUri
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ComplicationBroker
import org.lansaza.lib.parser.ParserState
import org.lansaza.watch.WatchComplicationType

/**
 * Evaluates to one of the watch complication values.
 */
class ComplicationDataFunction : DocumentedFunction(
    "cd",
    R.string.function_complicationdata_title,
    R.string.function_complicationdata_desc,
    2
) {

    init {
        addArgument(ArgType.NUMBER, KEY_ID, R.string.function_complicationdata_arg_id, false)
        addArgument(ArgType.OPTION, KEY_TYPE, R.string.function_complicationdata_arg_type, false)
        addFunctionExample("1, ${WatchComplicationType.STEXT.toKey()}", R.string.function_complicationdata_example_stext)
        addFunctionExample("2, ${WatchComplicationType.LTEXT.toKey()}", R.string.function_complicationdata_example_ltext)
        addFunctionExample("3, ${WatchComplicationType.ICON.toKey()}", R.string.function_complicationdata_example_icon)
        addFunctionExample("1, ${WatchComplicationType.RVAL.toKey()}", R.string.function_complicationdata_example_rval)
        addFunctionExample("1, ${WatchComplicationType.RMIN.toKey()}", R.string.function_complicationdata_example_rmin)
        addFunctionExample("1, ${WatchComplicationType.RMAX.toKey()}", R.string.function_complicationdata_example_rmax)
        addFunctionExample("1, ${WatchComplicationType.SIMG.toKey()}", R.string.function_complicationdata_example_simg)
        addFunctionExample("0, ${WatchComplicationType.LIMG.toKey()}", R.string.function_complicationdata_example_limg)
        addFunctionExample("0, ${WatchComplicationType.TITLE.toKey()}", R.string.function_complicationdata_example_title)
    }

    override fun evaluate(arguments: MutableIterator<Any>, c: ParserState): Any {
        // The flag is added before arguments are parsed, so it is set even when a bad type then
        // fails evaluation.
        if (c.isWatchRequired()) {
            c.addUpdateFlag(UpdateFlags.FLAG_UPDATE_COMPLICATION)
        }

        val id: Int = nextInt(arguments)
        // Trimmed and upper-cased so that " stext " matches STEXT. A name with no matching
        // constant makes valueOf throw, which becomes FunctionException("Invalid type").
        val typeString: String = parseACIIArgument(arguments).toString().trim().uppercase()
        val type = runCatching {
            WatchComplicationType.valueOf(typeString)
        }.getOrNull() ?: throw FunctionException("Invalid type")

        val broker = c.getBrokers().getBroker(BrokerType.COMPLICATION) as ComplicationBroker
        // This when is an expression with no else branch, so it must cover every
        // WatchComplicationType constant, and a new constant needs a branch here.
        return when (type) {
            WatchComplicationType.TITLE -> broker.getTitle(id) ?: ""
            WatchComplicationType.STEXT -> broker.getValueText(id) ?: ""
            WatchComplicationType.LTEXT -> broker.getDescription(id) ?: ""
            WatchComplicationType.RMAX -> broker.getRange(id)?.max ?: 0
            WatchComplicationType.RMIN -> broker.getRange(id)?.min ?: 0
            WatchComplicationType.RVAL -> broker.getRange(id)?.value ?: 0
            // Echoes the requested id without asking the broker.
            WatchComplicationType.ID -> id
            WatchComplicationType.SIMG,
            WatchComplicationType.LIMG,
            WatchComplicationType.ICON -> {
                // ICON uses category "icon", while SIMG and LIMG use "bitmap". The path is the
                // current milliseconds, then the id, then the lower-cased type, so evaluations in
                // different milliseconds give different strings for the same complication.
                val data = ContentUri.UriBuilder()
                    .setCategory(
                        when (type) {
                            WatchComplicationType.ICON -> "icon"
                            else -> "bitmap"
                        }
                    )
                    .setType("complication")
                    .appendPath(System.currentTimeMillis().toString())
                    .appendPath(id.toString())
                    .appendPath(type.toString().lowercase())
                data.build().uriString
            }
        }
    }

    override fun getIconRes(): Int = R.drawable.ic_function_cd

    override fun isAvailable(): Boolean = BuildEnv.getAppVariant().hasDataComplications

    companion object {
        const val KEY_ID: String = "id"
        const val KEY_TYPE: String = "type"
    }
}
