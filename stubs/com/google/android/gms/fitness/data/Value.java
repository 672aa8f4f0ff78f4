// Stand-in for Google Fit (play-services-fitness), which no registry serves: see Fitness.
package com.google.android.gms.fitness.data;

/** The value of one field of a data point. */
public final class Value {

    private float number;
    private String activity;

    public int asInt() {
        // Google Fit's asInt throws on a float field; this truncates.
        return (int) number;
    }

    public float asFloat() {
        return number;
    }

    public String asActivity() {
        return activity;
    }

    public void setInt(int value) {
        number = value;
    }

    public void setFloat(float value) {
        number = value;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
