/*
 * Holds one activity-segment time span, keyed by start and end in milliseconds. Its per-measure
 * values are written by each request type's extractValue while buckets are summed. getValue reads
 * them back by FitnessRequestType, and Gson persists them under short keys.
 */
package org.lansaza.lib.fitness;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"CanBeFinal", "unused"})
public class FitnessSegment {

    @SerializedName("start")
    private final long startTime;

    @SerializedName("end")
    private final long endTime;

    @SerializedName("activity")
    private String activity;

    @SerializedName("steps")
    private int steps;

    @SerializedName("cals")
    private int calories;

    @SerializedName("dist")
    private int distance;

    public FitnessSegment(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    // In milliseconds, since start and end are millisecond timestamps from the buckets.
    public long getDuration() {
        return endTime - startTime;
    }

    // DURATION is computed from the span, not stored; the other three return whatever the matching
    // request last wrote, or 0 if none has.
    public long getValue(FitnessRequestType type) {
        switch (type) {
            case STEPS:
                return steps;
            case CALORIES:
                return calories;
            case DISTANCE:
                return distance;
            case DURATION:
                return getDuration();
            default:
                throw new IllegalArgumentException("Invalid data type requested: " + type);
        }
    }

    protected void setSteps(int steps) {
        this.steps = steps;
    }

    protected void setCalories(int calories) {
        this.calories = calories;
    }

    protected void setDistance(int distance) {
        this.distance = distance;
    }

    protected void setActivity(String activity) {
        this.activity = activity;
    }

    @Override
    public String toString() {
        // len is whole minutes, truncated, e.g. 150000 ms shows as 2min.
        return String.format("[%s] %s=>%s steps:%s, cals:%s, dist:%s, len:%smin",
                activity, startTime, endTime, steps, calories, distance,
                getDuration() / 1000 / 60);
    }

    public String getActivity() {
        return activity;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
