/*
 * Holds nine composable lambdas as fields of one object, each built once through
 * composableLambdaInstance so callers get the same instance every time. Every lambda has the same
 * shape. It reads its changed flags, and when nothing it depends on changed and the composer is
 * skipping, it jumps to the end of its group. Otherwise it opens a trace section if tracing is on,
 * emits its content and closes the section. The first supplies a snackbar host for a given state,
 * the next two supply a title text and a rotated chevron icon, and the rest render font picker
 * screens and parts from fixed sample data with no-op action handlers.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.WindowInsets_androidKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.q2_2
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.IconKt
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.RotateKt
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.res.StringResources_androidKt
import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.data.FontRepository
import org.lansaza.lib.fontpicker.provider.NotImplementedFontProvider
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppSnackbarHost
import resources.ResourceIds

/**
 * Compose lambdas caching for allowing Compose compiler optimizations.
 */
internal object FontGroupListSingletons {
    /**
     * Snackbar host slot: takes the SnackbarHostState plus the composer and changed flags, and
     * forwards the state to AppSnackbarHost with a modifier built from Modifier and the
     * window-inset value. The integer key given here is repeated in traceEventStart below, so both
     * must change together.
     */
    public val lambda_1: Function3<SnackbarHostState, Composer, Int, Unit> =
        composableLambdaInstance(
            -2117111338,
            false,
        ) { hostState: SnackbarHostState, composer: Composer?, changed: Int ->
            var dirty = changed
            // A zero result means the caller left the host state's flag bits empty, so the lambda
            // compares the state itself before deciding whether to skip.
            if ((dirty and 14) == 0) {
                // Records 4 when the composer reports hostState as different from the last run and
                // 2 when it matches. This makes the skip test below depend on the actual state.
                dirty = dirty or if (composer!!.changed(hostState)) 4 else 2
            }
            // Skips only when the masked flags equal 18 exactly. For example, changed = 16 with an
            // unchanged hostState gives dirty = 18 and skips while the composer is skipping. A
            // changed hostState gives dirty = 20, 20 and 91 = 16, so the host is emitted again.
            if ((dirty and 91) == 18 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Tracing is checked at both ends so the start and end events bracket the emitted
                // content; the label string only names the section and is not otherwise read.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2117111338,
                        dirty,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-1.<anonymous> " +
                            "(FontGroupsListUI.kt:212)",
                    )
                }
                // Only the hostState bits (dirty and 14) are forwarded, so the callee sees whether
                // the state changed but none of this lambda's other flag bits.
                AppSnackbarHost(
                    hostState,
                    PaddingKt.j(
                        Modifier,
                        q2_2.g(
                            WindowInsets_androidKt.D(WindowInsets.a, composer, 8),
                            composer,
                            0
                        )
                    ),
                    null,
                    composer,
                    dirty and 14,
                    4
                )
                // Closes the trace section opened above; it runs only on the non-skipping path,
                // matching the start call.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<SnackbarHostState, Composer, Int, Unit>

    /**
     * Title slot: shows the localized editor font title text in the theme's text style.
     */
    public val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -824390426,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                // Reached when (changed and 11) equals 2 and the composer is skipping. For
                // example, changed = 2 masks to 2 and skips, while changed = 3 masks to 3 and
                // renders the text.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -824390426,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-2.<anonymous> " +
                            "(FontGroupsListUI.kt:278)",
                    )
                }
                // Apart from the string resource and the theme text style, the text call passes
                // zero, null or false placeholders for every other argument.
                TextKt.c(
                    StringResources_androidKt.d(ResourceIds.ActionIds.editor_settings_text_font, composer, 0),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    AppTheme.typography(composer, AppTheme.`$stable`).getTextStyle(),
                    composer,
                    0,
                    0,
                    65534,
                )
                // Ends the trace section for the title text on the same non-skipping path that
                // started it.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Icon slot: draws the chevron drawable tinted with the theme's icon colour, using the
     * localized font-variants string as its content description.
     */
    public val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            19674564,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        19674564,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-3.<anonymous> " +
                            "(FontGroupsListUI.kt:658)",
                    )
                }
                // The RotateKt.a(Modifier, 180.0f) rotation flips the shared chevron asset rather than
                // using a second drawable.
                IconKt.b(
                    PainterResources_androidKt.d(ResourceIds.DrawableIds.ic_chevron, composer, 0),
                    StringResources_androidKt.d(ResourceIds.ActionIds.font_variants, composer, 0),
                    RotateKt.a(Modifier, 180.0f),
                    AppTheme.colors(composer, AppTheme.`$stable`).getIconTint(),
                    composer,
                    392,
                    0
                )
                // Closes the icon's trace section, paired with the start above.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Renders the full font groups scaffold with the repository's default font groups, as a
     * populated sample.
     */
    public val lambda_4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1603721428,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1603721428,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-4.<anonymous> " +
                            "(FontGroupsListUI.kt:781)",
                    )
                }
                // Every optional argument is null and actions are dropped by an empty handler, so
                // this instance shows layout only and reacts to nothing.
                FontGroupsListUIScaffold(
                    FontPickerUiState(fontGroups = FontRepository.getDefaultFontGroups()),
                    null,
                    null,
                    null,
                    null,
                    null,
                    { _: FontGroupsUIAction -> },
                    composer,
                    1572872,
                    62
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Same scaffold as lambda_4 but with an empty font group list, so the empty-list case can be
     * rendered separately from the populated one.
     */
    public val lambda_5: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            749791664,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        749791664,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-5.<anonymous> " +
                            "(FontGroupsListUI.kt:796)",
                    )
                }
                // Uses the same arguments as the populated scaffold except the empty list, so any
                // difference on screen comes from fontGroups alone.
                FontGroupsListUIScaffold(
                    FontPickerUiState(fontGroups = emptyList()),
                    null,
                    null,
                    null,
                    null,
                    null,
                    { _: FontGroupsUIAction -> },
                    composer,
                    1572872,
                    62
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Renders a single filter box with fixed title and value texts, false passed for its flag and
     * an empty click handler.
     */
    public val lambda_6: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1884194885,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1884194885,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-6.<anonymous> " +
                            "(FontGroupsListUI.kt:835)",
                    )
                }
                // The literal strings "BoxTitle" and "Value" are shown as they stand; no resource
                // lookup is involved.
                FontGroupsUIFilterBox(
                    Modifier,
                    "BoxTitle",
                    "Value",
                    false,
                    {},
                    composer,
                    28086
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Renders the filter bottom sheet over the default font groups, with the source filter's label
     * passed as the second argument.
     */
    public val lambda_7: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1550930972,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1550930972,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-7.<anonymous> " +
                            "(FontGroupsListUI.kt:853)",
                    )
                }
                // Filter actions go to an empty handler, so choosing a filter here changes no
                // state.
                FontGroupsUIFilterBottomSheet(
                    FontPickerUiState(fontGroups = FontRepository.getDefaultFontGroups()),
                    FontFilters.getSourceFilter().label,
                    { _: FontFilterUIAction -> },
                    composer,
                    392
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Renders the font groups list with a fixed sample sentence as preview text, the default font
     * groups and a NotImplementedFontProvider.
     */
    public val lambda_8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            789582078,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        789582078,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-8.<anonymous> " +
                            "(FontGroupsListUI.kt:867)",
                    )
                }
                // A new NotImplementedFontProvider is created each time this lambda body runs
                // rather than held in the object.
                showFontGroupsUIList(
                    "A brown quick fox jumps over the lazy dog",
                    FontRepository.getDefaultFontGroups(),
                    NotImplementedFontProvider(),
                    null,
                    null,
                    { _: FontGroupsUIAction -> },
                    composer,
                    196678,
                    24
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Renders the variants list for one font group, taken as the first of the default font groups.
     */
    public val lambda_9: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            2130204235,
            false,
        ) { composer: Composer?, changed: Int ->
            if ((changed and 11) == 2 && composer!!.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        2130204235,
                        changed,
                        -1,
                        "org.lansaza.lib.fontpicker.ui.ComposableSingletons\$FontGroupsListUIKt.lambda-9.<anonymous> " +
                            "(FontGroupsListUI.kt:880)",
                    )
                }
                // first() throws NoSuchElementException if getDefaultFontGroups returns an empty
                // list, so this lambda relies on the repository always supplying at least one
                // group.
                showFontGroupVariantsUIList(
                    "A brown quick fox jumps over the lazy dog",
                    FontRepository.getDefaultFontGroups().first(),
                    NotImplementedFontProvider(),
                    null,
                    { _: FontGroupsUIAction -> },
                    composer,
                    24646,
                    8
                )
                // Ends the variants list's trace section, paired with the start above like the
                // other lambdas.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>
}
