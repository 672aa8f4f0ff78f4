/*
 * Reads distance-delta data, stores each value on the segment truncated to an int, and returns the
 * float for summing; activity filtering is the base rule.
 */
package org.lansaza.lib.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

public class FitnessDistanceRequest extends FitnessRequest {

    @Override
    protected double extractValue(FitnessSegment fitnessSegment, Field field, DataPoint dataPoint) {
        float value = dataPoint.getValue(field).asFloat();
        if (fitnessSegment != null) {
            // Truncates, so 3.7 becomes 3 on the segment while the sum still adds 3.7.
            fitnessSegment.setDistance((int) value);
        }
        return value;
    }

    protected FitnessDistanceRequest(long start, long end, String activity) {
        super(start, end, activity);
    }

    @Override
    protected DataType getDataType() {
        return DataType.TYPE_DISTANCE_DELTA;
    }

    @Override
    protected DataType getAggregateType() {
        return DataType.AGGREGATE_DISTANCE_DELTA;
    }
}
