/*
 * A line sink for flow tasks with a single method to implement: debug, info and error forward to
 * log with their level. create wraps a lambda, so callers can route lines to a watcher or the app
 * log without a class of their own.
 */
package org.lansaza.lib.render.flows

/**
 * Receives the log lines of a flow task, so the editor can show what a run did.
 */
interface FlowLogger {

    /** How much a line matters. */
    enum class Level { DEBUG, INFO, ERROR }

    /** Logs one line at [level]. */
    fun log(level: Level, text: String)

    fun debug(text: String) = log(Level.DEBUG, text)

    fun info(text: String) = log(Level.INFO, text)

    fun error(text: String) = log(Level.ERROR, text)

    companion object {
        /** Returns a logger that hands every line to [sink]. */
        fun create(sink: (level: Level, text: String) -> Unit): FlowLogger = object : FlowLogger {
            override fun log(level: Level, text: String) = sink(level, text)
        }
    }
}
