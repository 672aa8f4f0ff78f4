package org.lansaza.lib.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.apache.commons.lang3.StringUtils;

public class FitnessDurationRequest extends FitnessRequest {

    @Override
    protected boolean isAcceptedActivity(String activity) {
        // Empty or null activity, still and unknown never count toward duration.
        if (StringUtils.isBlank(activity)) {
            return false;
        }
        if (StringUtils.R(activity, "still")) {
            return false;
        }
        if (StringUtils.R(activity, "unknown")) {
            return false;
        }
        return super.isAcceptedActivity(activity);
    }

    protected FitnessDurationRequest(long start, long end, String activity) {
        super(start, end, activity);
    }

    @Override
    protected DataType getDataType() {
        return DataType.j;
    }

    @Override
    protected DataType getAggregateType() {
        return DataType.K;
    }

    @Override
    protected double extractValue(FitnessSegment fitnessSegment, Field field, DataPoint dataPoint) {
        // Only the field named "duration" adds to the sum; every other field of the data point
        // adds 0.
        if ("duration".equals(field.getName())) {
            return dataPoint.getValue(field).C1();
        }
        return 0;
    }
}
