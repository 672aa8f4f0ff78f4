/*
 * Defines what every fitness source implements: an identity, its current status, the permissions
 * it needs, an optional support intent, and suspend calls that refresh the status and run a query.
 * The companion adds a check for an unset activity/segment pair.
 */
package org.lansaza.feature.fitness

import android.content.Intent
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.feature.fitness.model.FitnessRequest
import org.lansaza.feature.fitness.model.FitnessResult

abstract class FitnessProvider {

    abstract val providerId: String

    abstract val name: String

    abstract val status: FitnessClientStatus

    abstract val requiredPermissions: Set<String>

    open val supportIntent: Intent?
        get() = null

    abstract suspend fun fetchStatus(): FitnessClientStatus

    abstract suspend fun query(request: FitnessRequest): FitnessResult?

    open suspend fun getLastSyncTime(): Long? = 0L

    /**
     * For example, isUnset(null, Int.MIN_VALUE) is true, but isUnset("run", null) is false because
     * activity must also be null.
     */
    companion object {
        // Int.MAX_VALUE and Int.MIN_VALUE are treated as an unset segment
        fun isUnset(activity: String?, segment: Int?) =
            activity == null && (segment == null || segment == Int.MAX_VALUE || segment == Int.MIN_VALUE)
    }
}
