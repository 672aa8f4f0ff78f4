/*
 * Lets an item expose a single Instant through getTimestamp.
 */
package org.lansaza.feature.fitness.model

import java.time.Instant

interface TimestampedItem {
    fun getTimestamp(): Instant
}
