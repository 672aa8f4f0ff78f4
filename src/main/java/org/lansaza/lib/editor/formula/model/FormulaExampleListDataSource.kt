/*
 * Builds the help entries on Dispatchers.Default from the evaluator's function table. With no
 * selected function, it returns a header followed by one FunctionEntry per table value. With a
 * selected name, it returns that function's title as a section, followed by one ExampleEntry per
 * example. Each example's result is computed by parsing its text.
 */
package org.lansaza.lib.editor.formula.model

import resources.AppResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.lib.KContext
import org.lansaza.lib.parser.ExpressionEvaluator
import org.lansaza.lib.parser.ExpressionParser
import org.lansaza.lib.parser.functions.DocumentedFunction
import entries.EditorTextHeaderEntry
import entries.ExampleEntry
import entries.FormulaEntry
import entries.FunctionEntry
import entries.SectionEntry

/**
 * Implements a data source for [FormulaEntry]
 */
object FormulaExampleListDataSource {

    /**
     * Returns a list of [FormulaEntry]
     */
    suspend fun getEntries(
        kContext: KContext,
        selectedFunction: String? = null
    ): List<FormulaEntry> = withContext(Dispatchers.Default) {
        // Every value in the table is cast to DocumentedFunction, so any undocumented function
        // throws ClassCastException and the whole list fails.
        val functions = ExpressionEvaluator.getFunctionTable()
        ArrayList<FormulaEntry>().apply {
            if (selectedFunction == null) {
                add(EditorTextHeaderEntry(AppResources.Strings.editor_text_functions))
                addAll(
                    functions.values.map { it as DocumentedFunction }.map {
                        FunctionEntry(
                            name = it.name,
                            title = it.getTitle(kContext.androidContext),
                            description = it.getDescription(kContext.androidContext),
                            icon = AppResources.Drawable.ic_font
                        )
                    }
                )
            } else {
                // A single parser is reused for all examples. setExpression swaps in each
                // example's text before it is parsed.
                val expression = ExpressionParser(kContext)
                // If the name is not in the table, nothing is added and an empty list is returned.
                // If examples is null, only the section entry is added.
                functions[selectedFunction]?.let {
                    val function = it as DocumentedFunction
                    add(SectionEntry(function.getTitle(kContext.androidContext)))
                    addAll(
                        function.examples?.map { example ->
                            ExampleEntry(
                                description = example.getFullDescription(kContext.androidContext),
                                format = example.text,
                                result = expression.setExpression(example.text).parse()
                            )
                        }.orEmpty()
                    )
                }
            }
        }
    }
}
