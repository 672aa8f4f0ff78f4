package org.lansaza.lib.floweditor.ui

/**
 * The dialogs the flow editor opens over its list.
 */
enum class PresetExportOptions {
    /** Pick the type of a new trigger. */
    TRIGGER_PICKER,
}
