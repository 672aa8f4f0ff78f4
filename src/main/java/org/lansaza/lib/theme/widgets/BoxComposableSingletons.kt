package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public object BoxComposableSingletons {
    /**
     * The lambda is held in this singleton, so it keeps its identity across recompositions and
     * does not invalidate its callers.
     */
    public val checkerPatternBoxContent: @Composable BoxScope.() -> Unit = {
        BoxText("A test text", Modifier.padding(16.dp))
    }

    /**
     * This is the header content shown once the box is expanded. It is kept as a singleton for
     * stable identity across recompositions.
     */
    public val headerTextContent: @Composable BoxScope.() -> Unit = {
        // The empty change lambda leaves the input read-only in effect, because typed text is
        // dropped.
        TextInput(
            label = "A test that you see once expanded",
            modifier = Modifier.fillMaxWidth(),
            value = "Some text",
            onValueChange = { _: String -> }
        )
    }

    /**
     * This is the header content for a box that is always expanded.
     */
    public val alwaysVisibleHeaderContent: @Composable BoxScope.() -> Unit = {
        BoxText("This is always visible as we are expanded always")
    }

    /**
     * This has the same content as headerTextContent under a separate key. Each group key must
     * differ, or composition state would be shared between them.
     */
    public val expandedHeaderContent: @Composable BoxScope.() -> Unit = {
        TextInput(
            label = "A test that you see once expanded",
            modifier = Modifier.fillMaxWidth(),
            value = "Some text",
            onValueChange = { _: String -> }
        )
    }
}
