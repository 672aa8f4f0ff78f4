/*
 * Implements FitnessProvider with no data source behind it. Its status is fixed at OK, it asks for
 * no permissions and offers no support intent, and every query returns null.
 */
package org.lansaza.feature.fitness

import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.feature.fitness.model.FitnessRequest
import org.lansaza.feature.fitness.model.FitnessResult

internal class EmptyFitnessProvider(
    @ApplicationContext private val context: Context
) : FitnessProvider() {

    companion object {
        private const val PROVIDER_ID = "unsupported.device.provider"
    }

    override val providerId: String = PROVIDER_ID

    override val name: String = "EmptyFitnessProvider"

    /**
     * Nothing in this class calls the private setter, so fetchStatus always reports OK.
     */
    override var status: FitnessClientStatus = FitnessClientStatus.OK
        private set

    override val requiredPermissions = emptySet<String>()

    override val supportIntent: Intent?
        get() = null

    override suspend fun fetchStatus() = status

    override suspend fun query(request: FitnessRequest): FitnessResult? = null
}
