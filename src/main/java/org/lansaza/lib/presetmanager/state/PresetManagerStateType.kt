package org.lansaza.lib.presetmanager.state

/**
 * Lifecycle states reported by the preset manager; ERROR can follow any operation.
 */
public enum class PresetManagerStateType {
    /*
     * PresetManager has not been initialized yet
     */
    NOT_INITIALIZED,

    /*
     * There is no preset type loaded
     */
    NO_PRESET,

    /*
     * A new preset is currently being loaded
     */
    LOADING,

    /*
     * A new preset has been loaded
     */
    PRESET_CHANGED,

    /*
     * Preset data is being restored from a restore point
     */
    RESTORING,

    /*
     * Preset data is being saved
     */
    SAVING,

    /*
     * A restore point is being saved
     */
    SAVING_RESTORE_POINT,

    /*
     * Preset is loaded and ready to be used
     */
    READY,

    /*
     * An error has occurred during any of the available operations
     */
    ERROR,
}
