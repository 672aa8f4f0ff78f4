// Stand-in for Google Fit (play-services-fitness), which no registry serves: see Fitness.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

/** The buckets a history read returned. */
public final class DataReadResult implements Result {

    private final List<Bucket> buckets;
    private final Status status;

    public DataReadResult(List<Bucket> buckets, Status status) {
        this.buckets = buckets;
        this.status = status;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
