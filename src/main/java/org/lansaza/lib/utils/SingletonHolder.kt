package org.lansaza.lib.utils

/**
 * Companion base of the per-process singletons built from one argument (usually a Context):
 * `companion object : SingletonHolder<T, Context>(::T)`. The same thread-safe, lazily created
 * single instance as [LazyWithArg]; reach it with `get(arg)` or `getInstance(arg)`.
 */
typealias SingletonHolder<T, A> = LazyWithArg<T, A>
