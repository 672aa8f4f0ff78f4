/*
 * Measures time spent in activity segments, using the activity-summary aggregate. Only the
 * duration field contributes, and blank, still and unknown activities are excluded before the base
 * rules apply.
 */
package org.lansaza.lib.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.apache.commons.lang3.StringUtils;

public class FitnessDurationRequest extends FitnessRequest {

    @Override
    protected boolean isAcceptedActivity(String activity) {
        // The base rule accepts null or blank activities, so this check is what keeps them out of
        // duration totals.
        if (StringUtils.isBlank(activity)) {
            return false;
        }
        if (StringUtils.equals(activity, "still")) {
            return false;
        }
        if (StringUtils.equals(activity, "unknown")) {
            return false;
        }
        return super.isAcceptedActivity(activity);
    }

    protected FitnessDurationRequest(long start, long end, String activity) {
        super(start, end, activity);
    }

    @Override
    protected DataType getDataType() {
        return DataType.TYPE_ACTIVITY_SEGMENT;
    }

    @Override
    protected DataType getAggregateType() {
        return DataType.AGGREGATE_ACTIVITY_SUMMARY;
    }

    @Override
    protected double extractValue(FitnessSegment fitnessSegment, Field field, DataPoint dataPoint) {
        // Only the field named duration adds to the sum; every other summary field returns 0.
        // Segments are not written here, because FitnessSegment derives duration from its own time
        // span.
        if ("duration".equals(field.getName())) {
            return dataPoint.getValue(field).asInt();
        }
        return 0;
    }
}
