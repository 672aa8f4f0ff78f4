/*
 * Holds the fixed settings of a text editor: rich text, a string resource for the editor's tip,
 * parser constants and raw mode. The constructor is private, so values come only from Builder,
 * either by setting its fields and calling build or through create, which runs a configuring block
 * on a fresh Builder and builds it. Fields left unset stay false or null.
 */
package org.lansaza.lib.render.spec.model

import androidx.annotation.StringRes

data class TextEditorOptions private constructor(
    private val richTextEnabled: Boolean = false,
    @StringRes private val editorTextTipRes: Int? = null,
    private val parserConstants: Map<String, Any>? = null,
    private val editorRawMode: Boolean = false
) {
    data class Builder(
        var richTextEnabled: Boolean = false,
        @StringRes var editorTextTipRes: Int? = null,
        var parserConstants: Map<String, Any>? = null,
        var editorRawMode: Boolean = false
    ) {

        /**
         * Copies the builder's current values, so later changes to the builder do not affect
         * options already built.
         */
        fun build(): TextEditorOptions {
            return TextEditorOptions(
                richTextEnabled,
                editorTextTipRes,
                parserConstants,
                editorRawMode
            )
        }

        /**
         * The explicit setters and getters carry JvmName because the var properties already
         * generate JVM methods with the same signatures, such as setEditorRawMode(boolean), and
         * the two would otherwise clash.
         */
        @JvmName("editorRawModeOf") fun setEditorRawMode(editorRawMode: Boolean) {
            this.editorRawMode = editorRawMode
        }

        @JvmName("editorTextTipResOf") fun setEditorTextTipRes(editorTextTipRes: Int?) {
            this.editorTextTipRes = editorTextTipRes
        }

        fun isRichTextEnabled(): Boolean {
            return richTextEnabled
        }

        @JvmName("richTextEnabledOf") fun setRichTextEnabled(richTextEnabled: Boolean) {
            this.richTextEnabled = richTextEnabled
        }

        @JvmName("editorTextTipResValue") fun getEditorTextTipRes(): Int? {
            return editorTextTipRes
        }

        @JvmName("parserConstantsValue") fun getParserConstants(): Map<String, Any>? {
            return parserConstants
        }

        fun isEditorRawMode(): Boolean {
            return editorRawMode
        }

        @JvmName("parserConstantsOf") fun setParserConstants(parserConstants: Map<String, Any>?) {
            this.parserConstants = parserConstants
        }

        companion object {
            /**
             * For example, create { richTextEnabled = true } yields options with rich text on and
             * every other field at its default.
             */
            fun create(init: Builder.() -> Unit): TextEditorOptions {
                val builder = Builder()
                builder.init()
                return builder.build()
            }

            /** This companion, for the `Builder.FACTORY.create(...)` spelling. */
            val FACTORY: Companion get() = this
        }
    }

    fun isRichTextEnabled(): Boolean {
        return richTextEnabled
    }

    fun getEditorTextTipRes(): Int? {
        return editorTextTipRes
    }

    fun getParserConstants(): Map<String, Any>? {
        return parserConstants
    }

    fun isEditorRawMode(): Boolean {
        return editorRawMode
    }
}
