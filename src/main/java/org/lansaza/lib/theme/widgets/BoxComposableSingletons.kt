package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

public object BoxComposableSingletons {
    /**
     * The lambda is held in this singleton, so it keeps its identity across recompositions and
     * does not invalidate its callers. The key -461333594 must stay unique and stable.
     */
    public val checkerPatternBoxContent: Function3<BoxScope, Composer?, Int, Unit> = androidx.compose.runtime.internal.c_2.c(
        -461333594,
        false,
        { boxScope: BoxScope, composer: Composer?, changed: Int ->
            if (changed and 81 != 16 || !composer!!.p()) {
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.r0(
                        -461333594,
                        changed,
                        -1,
                        "org.lansaza.lib.theme.widgets.ComposableSingletons\$BoxKt.lambda-1.<anonymous> (Box.kt:291)"
                    )
                }
                // 54 marks the text and modifier as static. 60 asks for defaults for the remaining
                // four optional parameters.
                BoxText(
                    "A test text",
                    PaddingKt.k(
                        Modifier.d0,
                        Dp.h(16f)
                    ),
                    null,
                    0L,
                    null,
                    null,
                    composer,
                    54,
                    60
                )
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.q0()
                }
            } else {
                composer!!.d0()
            }
        }
    ) as Function3<BoxScope, Composer?, Int, Unit>

    /**
     * This is the header content shown once the box is expanded. It is kept as a singleton for
     * stable identity across recompositions.
     */
    public val headerTextContent: Function3<BoxScope, Composer?, Int, Unit> = androidx.compose.runtime.internal.c_2.c(
        1174007971,
        false,
        { headerBoxScope: BoxScope, composer: Composer?, changed: Int ->
            if (changed and 81 != 16 || !composer!!.p()) {
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.r0(
                        1174007971,
                        changed,
                        -1,
                        "org.lansaza.lib.theme.widgets.ComposableSingletons\$BoxKt.lambda-2.<anonymous> (Box.kt:304)"
                    )
                }
                // The empty change lambda leaves the input read-only in effect, because typed text
                // is dropped. The three trailing masks give the static and default states for the
                // many parameters.
                TextInput(
                    "A test that you see once expanded",
                    SizeKt.h(Modifier.d0, 0f, 1, null),
                    false,
                    null,
                    null,
                    null,
                    "Some text",
                    false,
                    0,
                    0,
                    null,
                    { _: String -> },
                    composer,
                    1572918,
                    48,
                    1980
                )
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.q0()
                }
            } else {
                composer!!.d0()
            }
        }
    ) as Function3<BoxScope, Composer?, Int, Unit>

    /**
     * This is the header content for a box that is always expanded.
     */
    public val alwaysVisibleHeaderContent: Function3<BoxScope, Composer?, Int, Unit> = androidx.compose.runtime.internal.c_2.c(
        1084166286,
        false,
        { headerBoxScope: BoxScope, composer: Composer?, changed: Int ->
            if (changed and 81 != 16 || !composer!!.p()) {
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.r0(
                        1084166286,
                        changed,
                        -1,
                        "org.lansaza.lib.theme.widgets.ComposableSingletons\$BoxKt.lambda-3.<anonymous> (Box.kt:318)"
                    )
                }
                // 6 marks only the text as static. 62 asks for defaults for every later parameter.
                BoxText(
                    "This is always visible as we are expanded always",
                    null,
                    null,
                    0L,
                    null,
                    null,
                    composer,
                    6,
                    62
                )
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.q0()
                }
            } else {
                composer!!.d0()
            }
        }
    ) as Function3<BoxScope, Composer?, Int, Unit>

    /**
     * This has the same content as headerTextContent under a separate key. Each group key must
     * differ, or composition state would be shared between them.
     */
    public val expandedHeaderContent: Function3<BoxScope, Composer?, Int, Unit> = androidx.compose.runtime.internal.c_2.c(
        1222763580,
        false,
        { headerBoxScope: BoxScope, composer: Composer?, changed: Int ->
            if (changed and 81 != 16 || !composer!!.p()) {
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.r0(
                        1222763580,
                        changed,
                        -1,
                        "org.lansaza.lib.theme.widgets.ComposableSingletons\$BoxKt.lambda-4.<anonymous> (Box.kt:331)"
                    )
                }
                TextInput(
                    "A test that you see once expanded",
                    SizeKt.h(Modifier.d0, 0f, 1, null),
                    false,
                    null,
                    null,
                    null,
                    "Some text",
                    false,
                    0,
                    0,
                    null,
                    { _: String -> },
                    composer,
                    1572918,
                    48,
                    1980
                )
                if (androidx.compose.runtime.ComposerKt.b0()) {
                    androidx.compose.runtime.ComposerKt.q0()
                }
            } else {
                composer!!.d0()
            }
        }
    ) as Function3<BoxScope, Composer?, Int, Unit>
}
