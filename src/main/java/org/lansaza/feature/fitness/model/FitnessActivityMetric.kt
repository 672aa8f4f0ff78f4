/*
 * Lists the fields an activity can carry: start, end, count, distance and name.
 */
package org.lansaza.feature.fitness.model

enum class FitnessActivityMetric {
    START, END, COUNT, DISTANCE, NAME
}
