package org.lansaza.lib.utils

/**
 * Specialization of [Lazy] that initialization needs a parameter. Subsequent calls to get() by
 * different arguments may return the same instance as the initialization is only done once
 * for the first call
 */
open class LazyWithArg<T : Any, A>(creator: ((A) -> T)) {

    /**
     * Cleared after first use so the creator and anything it captures can be released.
     */
    private var creator: ((A) -> T)? = creator

    @Volatile private var value: T? = null

    operator fun get(arg: A): T {
        value?.let {
            return it
        }
        // Double-checked locking: the volatile read above avoids locking once value is set, and
        // this recheck stops two threads both running the creator.
        return synchronized(this) {
            // Later args are ignored once a value exists.
            value ?: creator!!(arg).also {
                value = it
                creator = null
            }
        }
    }

    /** Same as [get]: the single instance, created from [arg] on the first call. */
    fun getInstance(arg: A): T = get(arg)
}
