/*
 * Holds stored composable lambdas for a snackbar host, a toolbar title, three themed icons and
 * several preview screens, so the same instance can be reused wherever that content is needed.
 * Each lambda is built with composableLambdaInstance under its own key and receives the Composer
 * plus a changed bitmask. It then either emits its content or, when the mask shows no change and
 * the composer is skipping, calls skipToGroupEnd to keep what it emitted before. The previews feed
 * repository font groups, filters or an empty list into the list, filter and group composables.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import org.lansaza.lib.fontpicker.data.FontFilterRepository
import org.lansaza.lib.fontpicker.data.FontsRepository
import org.lansaza.lib.fontpicker.provider.DefaultFontFamilyProvider
import org.lansaza.lib.theme.AppTheme
import resources.R

object ComposableSingletons {

    object FontGroupsListUIKt {

        /**
         * Wraps SnackbarHost so the snackbar sits inside the system bar insets; the caller
         * supplies the SnackbarHostState as the first argument.
         */
        val snackbarHost: Function3<SnackbarHostState, Composer, Int, Unit> = composableLambdaInstance(
            -985535587,
            false
        ) { it: SnackbarHostState, composer: Composer, changed: Int ->
            var dirty = changed
            // When the caller's mask has no bits in 14 for the state, the composer is asked
            // whether the state changed: for example, with changed 0 the dirty value becomes 4 if
            // it changed and 2 if not.
            if (changed and 14 == 0) {
                dirty = dirty or if (composer.changed(it)) 4 else 2
            }
            // Content is skipped only when dirty and 91 equals 18 and the composer is skipping;
            // for the dirty values 2 or 4 from a zero mask, the xor gives 16 or 18, so the host is
            // always emitted.
            if (dirty and 91 xor 18 != 0 || !composer.skipping) {
                SnackbarHost(
                    it,
                    // systemBarsPadding(enabled = true), inlined
                    Modifier.composed { sub, sComposer, _ ->
                        sComposer.startReplaceableGroup(492845840)
                        // Reads the current systemBars insets from LocalWindowInsets, applies them
                        // to all four sides and adds no extra dp on any side.
                        val padding = rememberInsetsPaddingValues(
                            sComposer.consume(LocalWindowInsets).systemBars,
                            true, true, true, true,
                            0.dp, 0.dp, 0.dp, 0.dp,
                            sComposer, 0, 480
                        )
                        // Padding is applied to the modifier that composed passes in, so any
                        // modifiers chained before this one are kept.
                        val padded = sub.padding(padding)
                        // Closes the group opened with startReplaceableGroup before the modifier
                        // is returned; leaving the start unpaired would unbalance the composer's
                        // groups.
                        sComposer.endReplaceableGroup()
                        padded
                    },
                    null,
                    composer,
                    dirty and 14,
                    4
                )
            } else {
                // With nothing changed, the content emitted in the previous composition is left in
                // place.
                composer.skipToGroupEnd()
            }
        } as Function3<SnackbarHostState, Composer, Int, Unit>

        /**
         * Emits the toolbar title text from a string resource, styled with the theme's
         * toolbarTitle typography. The body is skipped only when changed and 11 equals 2 and the
         * composer is skipping.
         */
        val toolbarTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(-985541558, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                Text(
                    stringResource(R.string.editor_settings_text_font, sComposer, 0),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null,
                    AppTheme.typography(sComposer, 8).toolbarTitle(),
                    sComposer, 0, 64, 32766
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        /**
         * Arrow drawable tinted with the theme's icon tint, described by the platform cancel
         * string for accessibility.
         */
        val cancelIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-985540843, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                Icon(
                    painterResource(R.drawable.ic_arrow, sComposer, 0),
                    stringResource(android.R.string.cancel, sComposer, 0),
                    null,
                    AppTheme.colors(sComposer, 8).iconTint(),
                    sComposer, 8, 4
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        /**
         * Folder drawable described by the import action string, using the same theme tint as the
         * other icons.
         */
        val importIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-985540280, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                Icon(
                    painterResource(R.drawable.ic_folder, sComposer, 0),
                    stringResource(R.string.action_import, sComposer, 0),
                    null,
                    AppTheme.colors(sComposer, 8).iconTint(),
                    sComposer, 8, 4
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        /**
         * Chevron drawable described by the font variants string, with the same theme tint.
         */
        val variantsIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-985547418, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                Icon(
                    painterResource(R.drawable.ic_chevron, sComposer, 0),
                    stringResource(R.string.font_variants, sComposer, 0),
                    null,
                    AppTheme.colors(sComposer, 8).iconTint(),
                    sComposer, 8, 4
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        val fontGroupsListPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-985556234, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                // Renders the full list UI from the repository's font groups, passing null for the
                // optional arguments and a no-op callback.
                fontGroupsListUi(
                    null,
                    FontGroupsListUIState(FontsRepository.fontGroups()),
                    null, null, null,
                    { },
                    sComposer, 64, 29
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        val emptyFontGroupsListPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-985555950, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                // Same call with an empty group list, so the list UI can be seen with no fonts to
                // show.
                fontGroupsListUi(
                    null,
                    FontGroupsListUIState(emptyList()),
                    null, null, null,
                    { },
                    sComposer, 64, 29
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        val boxTitlePreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-985562960, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                // Renders a single title box with fixed label and value text, the boolean argument
                // set to false and a no-op callback.
                boxTitle(
                    Modifier,
                    "BoxTitle",
                    "Value",
                    false,
                    { }, sComposer, 3510
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        val filterListPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-985562388, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                // Pairs the repository font groups with the filters from the shared
                // FontFilterRepository instance.
                filterList(
                    FontGroupsListUIState(FontsRepository.fontGroups()),
                    FontFilterRepository.instance().filters(),
                    { },
                    sComposer, 8
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        val fontsListPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-985562076, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                // Lists every repository font group, resolving font families through a fresh
                // DefaultFontFamilyProvider.
                fontsList(
                    FontsRepository.fontGroups(),
                    DefaultFontFamilyProvider(),
                    null, null,
                    { },
                    sComposer, 8, 12
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        val firstGroupPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-985561160, false) { sComposer: Composer, changed: Int ->
            if (changed and 11 xor 2 != 0 || !sComposer.skipping) {
                // Uses first(), so this preview throws NoSuchElementException if the repository
                // returns no font groups.
                firstGroup(
                    FontsRepository.fontGroups().first(),
                    DefaultFontFamilyProvider(),
                    null,
                    { },
                    sComposer, 8, 4
                )
            } else {
                sComposer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>
    }
}
