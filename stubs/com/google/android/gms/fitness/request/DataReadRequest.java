// Stand-in for Google Fit (play-services-fitness), which no registry serves: see Fitness.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/** A history read: one data type aggregated into buckets (one per activity segment) over a range. */
public final class DataReadRequest {

    private final DataType dataType;
    private final DataType aggregateType;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder builder) {
        dataType = builder.dataType;
        aggregateType = builder.aggregateType;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataType getAggregateType() {
        return aggregateType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataType dataType;
        private DataType aggregateType;
        private long startMillis;
        private long endMillis;

        public Builder aggregate(DataType inputType, DataType outputType) {
            dataType = inputType;
            aggregateType = outputType;
            return this;
        }

        /** Buckets by activity segment; the stand-in keeps segments of any length. */
        public Builder bucketByActivitySegment(int minDuration, TimeUnit unit) {
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            // Builds without checks; Google Fit's build throws IllegalStateException when no data
            // type or no valid time range was set.
            return new DataReadRequest(this);
        }
    }
}
