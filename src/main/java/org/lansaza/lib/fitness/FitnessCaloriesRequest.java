/*
 * Reads calories-expended data from Google Fit, records each value on the segment as an int, and
 * widens the accepted activities to include in_vehicle while rejecting unknown.
 */
package org.lansaza.lib.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.apache.commons.lang3.StringUtils;

public class FitnessCaloriesRequest extends FitnessRequest {

    @Override
    protected boolean isAcceptedActivity(String activity) {
        // Order matters: unknown is rejected first, and in_vehicle is accepted here before the
        // base check, which would reject it.
        if (StringUtils.equals(activity, "unknown")) {
            return false;
        }
        if (StringUtils.equals(activity, "in_vehicle")) {
            return true;
        }
        return super.isAcceptedActivity(activity);
    }

    protected FitnessCaloriesRequest(long start, long end, String activity) {
        super(start, end, activity);
    }

    @Override
    protected DataType getDataType() {
        return DataType.TYPE_CALORIES_EXPENDED;
    }

    @Override
    protected DataType getAggregateType() {
        return DataType.AGGREGATE_CALORIES_EXPENDED;
    }

    @Override
    protected double extractValue(FitnessSegment fitnessSegment, Field field, DataPoint dataPoint) {
        float value = dataPoint.getValue(field).asFloat();
        if (fitnessSegment != null) {
            // The segment gets a truncated value (12.9 becomes 12), but the full float is returned
            // for the request total.
            fitnessSegment.setCalories((int) value);
        }
        return value;
    }
}
