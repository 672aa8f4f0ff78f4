// Stand-in for Google Fit (play-services-fitness), which no registry serves: see Fitness.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** Data points of one data type. */
public final class DataSet {

    private final DataType dataType;
    private final List<DataPoint> points = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * This takes a data type, while Google Fit's create takes a DataSource.
     */
    public static DataSet create(DataType dataType) {
        return new DataSet(dataType);
    }

    public DataType getDataType() {
        return dataType;
    }

    /** Returns a new data point of this set's type, to fill and {@link #add}. */
    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    public void add(DataPoint dataPoint) {
        points.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
