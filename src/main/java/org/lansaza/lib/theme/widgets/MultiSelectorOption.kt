/*
 * Tells Option apart from Background; by declaration order, Option has ordinal zero and Background
 * ordinal one.
 */
package org.lansaza.lib.theme.widgets

public enum class MultiSelectorOption {
    Option,
    Background;
}
