/*
 * A string-keyed store that tasks of a flow can share across threads, backed by a
 * ConcurrentHashMap. Values of any type are kept until removed or overwritten.
 */
package org.lansaza.lib.render.flows

import java.util.concurrent.ConcurrentHashMap

/**
 * Values a task keeps between checks of its flow, such as the time a trigger last fired. It lives
 * as long as the task's context in its executor.
 */
class FlowState {
    private val values = ConcurrentHashMap<String, Any>()

    /** Returns the value stored under [key], or null when there is none. */
    operator fun get(key: String): Any? = values[key]

    /** Stores [value] under [key]; a null value removes the key. */
    operator fun set(key: String, value: Any?) {
        // ConcurrentHashMap rejects null values, so storing null is turned into a removal;
        // state[key] = null then reads back as null.
        if (value == null) values.remove(key) else values[key] = value
    }

    /** Removes the value stored under [key]; returns it, or null when there was none. */
    fun remove(key: String): Any? = values.remove(key)
}
