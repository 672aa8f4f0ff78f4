/*
 * Pairs a task with the string id that TaskQueue uses for dropping duplicates and matching
 * throttles, plus a flag that bypasses both.
 */
package org.lansaza.lib.taskqueue

data class TaskRequest<T>(
        private val id: String,
        private val task: Task<T>,
        private val ignoreDelay: Boolean = false
) {

    fun getRequestId(): String {
        return id
    }

    fun shouldIgnoreDelay(): Boolean {
        return ignoreDelay
    }

    fun getRequestTask(): Task<T> {
        return task
    }

    class Builder<T>(private val id: String, private val task: () -> T) {

        private var ignoreDelay = false

        fun build(): TaskRequest<T> {
            // Each execute call invokes the builder's lambda again, so the built task can run more
            // than once.
            return TaskRequest(id, object : Task<T> {
                override fun execute(): T {
                    return getTask()()
                }
            }, ignoreDelay)
        }

        fun getTask(): () -> T {
            return task
        }

        fun setIgnoreDelay(ignoreDelay: Boolean): Builder<T> {
            this.ignoreDelay = ignoreDelay
            return this
        }
    }
}
