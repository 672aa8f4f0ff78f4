// Stand-in for Google Fit (play-services-fitness), which no registry serves: see Fitness.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Values of a data type over a time interval. */
public final class DataPoint {

    private final DataType dataType;
    private final Map<Field, Value> values = new HashMap<>();
    private long startMillis;
    private long endMillis;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
        for (Field field : dataType.getFields()) {
            values.put(field, new Value());
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        // A field that is not of this point's type gives null here, while Google Fit throws
        // IllegalArgumentException.
        return values.get(field);
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** Sets the values of the type's fields in order. */
    public DataPoint setIntValues(int... ints) {
        // There is no check that the number or format of the values matches the type's fields.
        for (int i = 0; i < ints.length; i++) {
            values.get(dataType.getFields().get(i)).setInt(ints[i]);
        }
        return this;
    }

    /** Sets the values of the type's fields in order. */
    public DataPoint setFloatValues(float... floats) {
        for (int i = 0; i < floats.length; i++) {
            values.get(dataType.getFields().get(i)).setFloat(floats[i]);
        }
        return this;
    }
}
