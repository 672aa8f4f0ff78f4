/*
 * Implements lv. A single argument reads a local variable from the ParserState. Two arguments
 * store the second one's text and yield an empty string, so nothing is printed at the call site.
 * Names are stored with a leading #, which the example also reads as #foo inside an expression.
 */
package org.lansaza.lib.parser.functions

import resources.R.DrawableResources
import resources.R.StringResources
import org.lansaza.lib.parser.ParserState

class LocalVarFunction : DocumentedFunction(
        "lv",
        StringResources.function_localvar_title,
        StringResources.function_localvar_desc,
        1,
        2) {


    init {
        addRawExample("\$lv(\"foo\", \"Some Value\")\$Value is: \$lv(foo)\$", StringResources.function_localvar_example_set)
        addRawExample("\$lv(\"foo\", df(m))\$\$\"Minutes are: \"+#foo\$", StringResources.function_localvar_example_hash)
    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ParserState): Any {
        try {
            // The name is trimmed but the value is kept verbatim, so lv(" foo ") and lv(foo) share
            // a key.
            val varName = "#" + arguments.next().toString().trim()
            val hasvalue = arguments.hasNext()
            val value = if (hasvalue) {
                arguments.next().toString()
            } else {
                null
            }
            if (value == null && !context.hasLocalVar(varName)) {
                throw FunctionException("Cannot read local var " + varName)
            } else if (value == null) {
                return context.getLocalVar(varName)!!
            }
            context.setLocalVar(varName, value)
            return ""
        } catch (e: NoSuchElementException) {
            // This is reachable only with no arguments, since the second read is guarded by
            // hasNext.
            throw FunctionException("Invalid number of arguments")
        }

    }

    override fun getIconRes(): Int {
        return DrawableResources.ic_local_var
    }

}
