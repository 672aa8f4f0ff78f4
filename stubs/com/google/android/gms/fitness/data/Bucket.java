// Stand-in for Google Fit (play-services-fitness), which no registry serves: see Fitness.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Aggregated data over one time span: here, one activity segment. */
public final class Bucket {

    private final long startMillis;
    private final long endMillis;
    private final String activity;
    private final List<DataSet> dataSets;

    /**
     * This constructor is public here, while Google Fit builds buckets itself.
     */
    public Bucket(long startMillis, long endMillis, String activity, List<DataSet> dataSets) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.activity = activity;
        this.dataSets = dataSets;
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
