/*
 * A unit of work that TaskQueue runs, producing a T.
 */
package org.lansaza.lib.taskqueue

interface Task<out T> {

    fun execute(): T

}
