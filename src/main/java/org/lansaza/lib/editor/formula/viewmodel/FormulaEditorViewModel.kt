/*
 * Keeps the formula editor's state: it debounces expression edits, parses them in the background
 * together with cursor data, and publishes the result through parseResult. It also loads example
 * entries for an optional function filter into examples. Each entry point cancels its previous job
 * before launching a new one, so a newer request stops an older one that is still running. Both
 * jobs run in viewModelScope and set their LiveData on the main dispatcher.
 */
package org.lansaza.lib.editor.formula.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import entries.FormulaEntry
import formula.FormulaParseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.lansaza.lib.KContext
import org.lansaza.lib.Logger
import org.lansaza.lib.editor.formula.model.FormulaExampleListDataSource
import org.lansaza.lib.editor.formula.model.FormulaModel
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.parser.ExpressionParser
import org.lansaza.lib.render.RenderModule

class FormulaEditorViewModel : ViewModel() {
    companion object {
        /**
         * Edits arriving less than 100 ms apart cancel the earlier parse, so the parser runs only
         * once typing pauses.
         */
        private const val PARSE_DELAY_MS = 100L
    }

    private var parseJob: Job? = null
    private var examplesJob: Job? = null

    val parseResult: MutableLiveData<FormulaParseResult?> = MutableLiveData(null)
    val examples: MutableLiveData<List<FormulaEntry>> = MutableLiveData(emptyList())
    private val formulaModel = FormulaModel()

    fun examplesFilterChanged(kContext: KContext, selectedFunction: String? = null) {
        // Cancelling first stops a slower, older filter load from overwriting the newer examples.
        examplesJob?.cancel()
        examplesJob = viewModelScope.launch {
            val examples = FormulaExampleListDataSource.getEntries(kContext, selectedFunction)
            launch(Dispatchers.Main) {
                this@FormulaEditorViewModel.examples.value = examples;
            }
        }
    }

    fun onExpressionChanged(
        module: RenderModule?,
        expression: CharSequence?,
        expressionCursor: Int
    ) {
        parseJob?.cancel()
        parseJob = parseExpression(
            module?.kContext?.androidContext,
            module,
            expression,
            expressionCursor
        )
    }

    private fun parseExpression(
        context: Context?,
        module: RenderModule?,
        expression: CharSequence?,
        cursor: Int
    ): Job {
        return viewModelScope.launch(Dispatchers.Default) {
            // Debounce: a newer call cancels this job while it waits
            delay(PARSE_DELAY_MS)
            val kContext = module?.kContext
            // With no module or kContext, nothing is published and the previous parseResult stays
            // visible.
            if (module == null || kContext == null) {
                Logger.log(this.logTag, "Unable to parse expression, no kContext")
                return@launch
            }

            // Cursor data is computed in a child coroutine alongside the parse; a null context
            // makes it null.
            val cursorData = async {
                context?.let {
                    this@FormulaEditorViewModel.formulaModel.getCursorData(it, kContext, expression, cursor)
                }
            }

            val parser = ExpressionParser(kContext)
            parser.parse(expression)
            val output = parser.output()
            val debug = parser.debugOutput()
            // await joins the cursor work before the result is built.
            val result =
                FormulaParseResult(output, debug, cursorData.await())

            // LiveData.value must be set on the main thread.
            launch(Dispatchers.Main) {
                parseResult.value = result
            }
        }
    }
}
