package org.lansaza.lib.taskqueue

/**
 * Runs the given block and returns its duration in seconds
 */
class TimedTask(private val task: () -> Unit) : Task<Int> {

    override fun execute(): Int {
        val start = System.currentTimeMillis()
        task.invoke()
        // Integer division rounds down, so a run of 1999 ms reports 1.
        return ((System.currentTimeMillis() - start) / 1000).toInt()
    }
}
