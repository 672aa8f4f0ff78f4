/*
 * Counts steps from step-count-delta data. Each value is stored on the segment and returned for
 * the total, and biking activities are excluded before the base rules for in_vehicle and sleep.
 */
package org.lansaza.lib.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper for holding fitness request data
 */
public class FitnessStepsRequest extends FitnessRequest {

    @Override
    protected boolean isAcceptedActivity(String activity) {
        // Any activity starting with biking is left out of step totals; the remaining activities
        // then go through the base rules.
        if (StringUtils.startsWith(activity, "biking")) {
            return false;
        }
        return super.isAcceptedActivity(activity);
    }

    protected FitnessStepsRequest(long start, long end, String activity) {
        super(start, end, activity);
    }

    @Override
    protected DataType getDataType() {
        return DataType.TYPE_STEP_COUNT_DELTA;
    }

    @Override
    protected DataType getAggregateType() {
        return DataType.AGGREGATE_STEP_COUNT_DELTA;
    }

    @Override
    protected double extractValue(FitnessSegment fitnessSegment, Field field, DataPoint dataPoint) {
        // Read as an int because step counts are whole numbers; the same value is written to the
        // segment and added to the sum.
        int value = dataPoint.getValue(field).asInt();
        if (fitnessSegment != null) {
            fitnessSegment.setSteps(value);
        }
        return value;
    }
}
