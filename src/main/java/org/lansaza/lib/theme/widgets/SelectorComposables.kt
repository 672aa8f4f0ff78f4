/*
 * Supplies two composable lambdas through an internal object. One shows two SegmentedButtons rows,
 * and the other places that same content on a Surface coloured with the theme background. Each row
 * keeps its own selected index in remembered state, and the change callback writes the new index
 * back so the row recomposes with the new selection.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SelectorComposables {
    val `selectorPreview`: @Composable () -> Unit
        get() = SelectorPreviewContent

    val `selectorLabel`: @Composable () -> Unit
        get() = SelectorLabelContent
}

/**
 * Both indexes start at 0, so the first label of each list is selected on first composition, and
 * remember keeps them across recompositions.
 */
private val SelectorPreviewContent: @Composable () -> Unit = {
    val list = listOf("KWGT", "Image")
    var firstIndex by remember { mutableStateOf(0) }
    val list2 = listOf("Sit", "Amet", "Consectetur", "Elit", "Quis")
    var secondIndex by remember { mutableStateOf(0) }
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The callback's second argument is ignored, and only the first is stored as the selected
        // index.
        SegmentedButtons(list, firstIndex, { it, _ ->
            firstIndex = it
        }, Modifier.padding(16.dp).fillMaxWidth().height(36.dp))
        // This row has its own index, so a selection here leaves the first row unchanged.
        SegmentedButtons(list2, secondIndex, { it, _ ->
            secondIndex = it
        }, Modifier.padding(16.dp).fillMaxWidth().height(56.dp))
    }
}

// Wraps the selector preview in a themed surface
private val SelectorLabelContent: @Composable () -> Unit = {
    Surface(
        color = MaterialTheme.colors.background,
        content = SelectorComposables.selectorPreview
    )
}
