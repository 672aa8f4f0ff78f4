/*
 * Holds a task's id and either the value it returned or the exception TaskQueue caught.
 */
package org.lansaza.lib.taskqueue

data class TaskResult<T>(private val id: String, private val result: T? = null, private val exception: Throwable? = null) {

    fun getError(): Throwable? {
        return exception
    }

    fun getTaskId(): String {
        return this.id
    }

    fun getResultValue(): T? {
        return result
    }
}
