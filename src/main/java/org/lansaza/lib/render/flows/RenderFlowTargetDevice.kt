package org.lansaza.lib.render.flows

/**
 * The device a flow runs on: a flow made for the phone is skipped by a watch face package and
 * the other way round, while [ANY] runs everywhere.
 */
enum class RenderFlowTargetDevice {
    /** Runs on whatever device loads the preset. */
    ANY,

    /** Runs only on the phone. */
    PHONE,

    /** Runs only on the watch. */
    WATCH,
}
