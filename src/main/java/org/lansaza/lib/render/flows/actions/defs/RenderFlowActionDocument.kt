/*
 * Picks one document from a folder tree the user chose and outputs its URI as text. The spec lists
 * the params shown in the editor. The runner reads those params from the task context, lists the
 * folder's files, sorts them by last-modified time, then filters them by document type and by
 * name. From the matching files it returns a random, the oldest or the newest one. If no file
 * matches, the result is an empty value. If the folder URI cannot be opened as a tree, the result
 * is a failure.
 */
package org.lansaza.lib.render.flows.actions.defs

import android.net.Uri
import androidx.annotation.StringRes
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import org.lansaza.lib.extensions.flattenFiles
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.FlowValue
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue
import org.lansaza.lib.render.flows.params.FlowParam
import org.lansaza.lib.render.flows.params.FlowParam.Option
import org.lansaza.lib.render.flows.params.FlowParam.Switch
import org.lansaza.lib.render.flows.params.FlowParam.Text
import res.AppResources.drawable
import res.AppResources.string

object RenderFlowActionDocument : ActionDef {

    override val spec get() = actionDefinition

    override val executor get() = actionRunner

    // Param list
    val folderParam = FlowParam.DocumentFile(
        "folder",
        string.flow_param_document_folder,
        Uri.EMPTY,
    )
    /**
     * Passed straight to flattenFiles, so it controls whether subfolders are walked.
     */
    val recursiveParam = Switch(
        "recursive",
        string.flow_param_document_recursive,
        false,
    )
    val typeParam = Option(
        "type",
        string.flow_param_document_type,
        DocumentType.IMAGE.toString(),
        entries = DocumentType.values().associate { it.toString() to it.titleResId },
    )
    val nameFilterTypeParam = Option(
        "name_filter_type",
        string.flow_param_document_output_name_filter,
        DocumentNameFilterType.NONE.toString(),
        entries = DocumentNameFilterType.values().associate { it.toString() to it.titleResId },
    )
    /**
     * Hidden while the filter type is NONE. Even when it is visible, blank text turns the filter
     * off at run time.
     */
    val nameFilterParam = Text(
        "name_filter",
        string.action_filter,
        "",
        allowFormula = true,
        visible = {
            it.findParamValue(nameFilterTypeParam.id) != DocumentNameFilterType.NONE.toString()
        },
    )
    /**
     * Chooses which matched file is output. OLDEST and NEWEST depend on the sort by last-modified
     * time in the runner.
     */
    val outputParam = Option(
        "output",
        string.flow_param_document_output,
        OutputType.RANDOM.toString(),
        entries = OutputType.values().associate { it.toString() to it.titleResId }
    )


    /**
     * IMAGE matches on a MIME type starting with "image/". FILE accepts any regular file, so image
     * files also pass under FILE.
     */
    enum class DocumentType(@param:StringRes val titleResId: Int) {
        IMAGE(string.flow_param_document_type_image),
        FILE(string.flow_param_document_type_file),
    }

    /**
     * Option values are stored as these enum names and turned back into constants with valueOf in
     * the runner.
     */
    enum class DocumentNameFilterType(@param:StringRes val titleResId: Int) {
        NONE(string.action_none),
        CONTAINS(string.flow_param_document_filter_name_type_contains),
        REGEX(string.option_replace_regex),
    }

    enum class OutputType(@StringRes val titleResId: Int) {
        RANDOM(string.flow_param_document_output_rnd),
        NEWEST(string.flow_param_document_output_newest),
        OLDEST(string.flow_param_document_output_oldest),
    }

    private val actionDefinition = RenderFlowActionSpec(
        titleResId = string.flow_action_file_picker,
        iconResId = drawable.ic_folder,
        outputType = RenderFlowActionOutput.TEXT,
        params = listOf(
            folderParam,
            recursiveParam,
            typeParam,
            outputParam,
            nameFilterTypeParam,
            nameFilterParam,
        ),
    )

    /**
     * The incoming flow value is ignored. The output depends only on the params and the folder's
     * contents.
     */
    private val actionRunner = RenderFlowAction2 {
            fc: RenderFlowTaskContext,
            _: FlowValue<*>->
        val dir = DocumentFile.fromTreeUri(
            fc.appContext,
            fc.getParamValue(folderParam),
        ) ?: return@RenderFlowAction2 Result.failure(
            FileNotFoundException("Invalid file")
        )
        // The unfiltered list is kept so the log can report matched over total.
        val allFiles = dir.flattenFiles(fc.getParamValue(recursiveParam))
        // valueOf throws for any stored string that is not one of the enum's names.
        val type = DocumentType.valueOf(fc.getParamValue(typeParam))
        val filterType = DocumentNameFilterType.valueOf(fc.getParamValue(nameFilterTypeParam))
        val filter: String = fc.getParamValue(nameFilterParam)
        // Compiled only when the regex filter needs it, so a plain text filter is never parsed as a pattern
        val regex by lazy { filter.toRegex() }
        // The list is sorted ascending once, and the filters below keep that order. For files
        // modified at times 10, 30 and 20, the order becomes 10, 20, 30, so OLDEST gives 10 and
        // NEWEST gives 30.
        allFiles
            .sortedBy { it.lastModified() }
            .filter { file ->
                when (type) {
                    DocumentType.IMAGE -> file.type?.startsWith("image/") == true
                    DocumentType.FILE -> file.isFile
                }
            }
            .filter { file ->
                when (filterType) {
                    DocumentNameFilterType.NONE -> true
                    // Matching ignores case, so "img" matches "IMG_01.jpg". A file with no name
                    // never matches a non-blank filter.
                    DocumentNameFilterType.CONTAINS -> if (filter.isBlank()) true else file.name?.contains(filter, true) == true
                    // Contains finds the pattern anywhere in the name. For example, "\d+" matches
                    // "photo7.png" without the pattern having to cover the whole name.
                    DocumentNameFilterType.REGEX -> if (filter.isBlank()) true else file.name?.contains(regex) == true
                }
            }.also { files ->
                fc.logger.info("Matched ${files.size}/${allFiles.size} files in folder ${dir.name}")
            }.takeIf {
                // An empty match list becomes null here, which leads to the empty value instead of
                // a failure.
                it.isNotEmpty()
            }?.let { files ->
                val output = OutputType.valueOf(fc.getParamValue(outputParam))
                when(output) {
                    // random is only reached with at least one file, because of the takeIf above.
                    OutputType.RANDOM -> files.random()
                    OutputType.OLDEST -> files.first()
                    OutputType.NEWEST -> files.last()
                }.also { file ->
                    fc.logger.info("Selected: ${file.name}")
                }.uri.toString().let { Result.success(RenderFlowActionValue.Text(it)) }
            } ?: Result.success(RenderFlowActionValue.Empty())

    }

}
