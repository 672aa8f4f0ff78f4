/*
 * A value wrapper that counts null or whitespace-only text as empty.
 */
package org.lansaza.lib.render.flows.actions

interface FlowValue<T> {
    val value: T

    val isEmpty: Boolean
        get() = value == null || value.toString().trim().isEmpty()
}
