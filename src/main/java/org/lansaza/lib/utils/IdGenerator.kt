package org.lansaza.lib.utils

/**
 * Static class for getting unique incremental ids
 */
object IdGenerator {
    /**
     * Ids start at 101; the counter is not persisted, so ids repeat across process restarts.
     */
    private var counter = 100
    @JvmStatic
    @Synchronized
    fun nextId(): Int = ++counter
}
