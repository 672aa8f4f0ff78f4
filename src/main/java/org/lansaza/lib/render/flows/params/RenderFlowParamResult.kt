/*
 * Carries the outcome of parsing a parameter: a success keeps the string value and any decoded
 * data, while a failure keeps only an error message.
 */
package org.lansaza.lib.render.flows.params

class RenderFlowParamResult<T> private constructor(
    val value: String?,
    val error: String?,
    val data: T?,
) {
    companion object Factory {
        public fun <T> success(
            value: String,
            error: String? = null,
            decodedValue: T? = null,
        ): RenderFlowParamResult<T> = RenderFlowParamResult(value, error, decodedValue)

        public fun <T> fromThrowable(error: Throwable): RenderFlowParamResult<T> = failure(error.localizedMessage ?: error.message)

        /**
         * Joins the messages with commas, so errors "a" and "b" give "a,b"; a null message appears
         * as "null".
         */
        public fun <T> fromErrors(errors: List<Throwable>): RenderFlowParamResult<T> =
            failure(errors.map { it.localizedMessage ?: it.message }.joinToString(","))

        public fun <T> failure(error: String?): RenderFlowParamResult<T> = RenderFlowParamResult(null, error, null)
    }
}
