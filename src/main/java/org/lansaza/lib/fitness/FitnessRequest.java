/*
 * Abstract Google Fit history query for one time range and activity pattern. fetch issues an
 * aggregate read bucketed by activity segment, with this object as the result callback. onResult
 * then passes the buckets to sumBuckets, which asks the subclass's extractValue for each field and
 * adds only the values whose bucket activity matches the pattern. A changed total is reported
 * through RequestCallbacks. The range, activity, total and update time are persisted with Gson.
 * The transient pending flag, request time and callbacks are not, so after restoring, a request is
 * idle and has no callbacks until the next fetch.
 */
package org.lansaza.lib.fitness;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.Logger;
import org.lansaza.lib.utils.StringSanitizer;

/**
 * Wrapper for holding fitness request data
 */
@SuppressWarnings("CanBeFinal")
public abstract class FitnessRequest implements ResultCallback<DataReadResult> {
    private static final String TAG = Logger.tagFor(FitnessRequest.class);

    /**
     * Compared with lastAccess in isRecent; requests not touched for this long count as expired.
     */
    private static final long EXPIRY_MS = 24 * 60 * 60 * 1000; // 24 hours
    /**
     * A fetch while a read is still pending is ignored until this much time has passed since the
     * last read was issued; after that a new read goes out.
     */
    private static final int REQUEST_PENDING_TIMEOUT_MS = 20 * 60 * 1000; // 20 minutes
    /**
     * Smallest gap between successful updates before shouldRefresh asks for another read.
     */
    private static final int MIN_REFRESH_MS = 5 * 60 * 1000; // 5 minutes

    /**
     * Last computed sum, truncated to a long; persisted under the key result.
     */
    @SerializedName("result")
    private long total = 0;

    @SerializedName("last_update")
    private long lastUpdate = 0;

    @SerializedName("start")
    private final long startTime;

    @SerializedName("end")
    private final long endTime;

    @SerializedName("activity")
    private final String activity;

    /**
     * Set at construction and on every shouldRefresh call; isRecent measures expiry from it.
     */
    private long lastAccess = 0;

    /**
     * Transient, so a deserialized request always starts with pending false and callbacks null.
     */
    private transient boolean pending = false;

    private transient long requestTime = 0;

    private transient RequestCallbacks callbacks;

    protected FitnessRequest(long start, long end, String activity) {
        this.startTime = start;
        this.endTime = end;
        this.lastAccess = System.currentTimeMillis();
        this.activity = StringSanitizer.sanitizeAscii(activity, true);
    }

    public static FitnessRequest create(FitnessRequestType type, long start,
                                        long end, String activity) {
        return type.createRequest(start, end, activity);
    }

    protected static void logDataSets(@NonNull List<DataSet> list, String activity) {
        for (DataSet ds : list) {
            for (DataPoint dp : ds.getDataPoints()) {
                StringBuilder sb = new StringBuilder();
                for (Field f : dp.getDataType().getFields()) {
                    sb.append(f).append("=>")
                            .append(dp.getValue(f))
                            .append(" ");
                }
            }
        }
    }

    protected abstract DataType getDataType();

    protected abstract DataType getAggregateType();

    /**
     * Returns the amount this field adds to the total. When a segment is given, the subclass may
     * record the value on it. The segment is null whenever no callbacks are set or the bucket
     * starts and ends in the same minute.
     */
    protected abstract double extractValue(@Nullable FitnessSegment segment, Field f, DataPoint dataPoint);

    /**
     * StringUtils is null-safe here, so a null activity is accepted. Anything starting with sleep,
     * such as sleep.deep, is rejected, and so is in_vehicle.
     */
    protected boolean isAcceptedActivity(String receivedActivity) {
        if (StringUtils.equals(receivedActivity, "in_vehicle")) {
            return false;
        }
        return !StringUtils.startsWith(receivedActivity, "sleep");
    }

    /**
     * An empty pattern means the subclass's acceptance rules. The pattern inactive means the
     * inverse of those rules. Any other pattern is a regex that must match the whole activity,
     * e.g. walking.* matches walking.fitness but not running.
     */
    public final boolean matchesPattern(String pattern, String activityToCheck) {
        if (TextUtils.isEmpty(pattern)) {
            return isAcceptedActivity(activityToCheck);
        }

        if ("inactive".equals(pattern)) {
            return !isAcceptedActivity(activityToCheck);
        }

        if (TextUtils.isEmpty(activityToCheck)) {
            return false;
        }
        // unknown only matches when the pattern is literally unknown, so a broad pattern such as
        // .* still leaves it out.
        if ("unknown".equals(activityToCheck)
                && !"unknown".equals(pattern)) {
            return false;
        }
        // String.matches anchors both ends; a malformed pattern throws PatternSyntaxException.
        return activityToCheck.matches(pattern);
    }

    /**
     * Walks each activity-segment bucket, giving it a FitnessSegment from the callbacks when one
     * is set. Every field of every data point then goes through extractValue, and only matching
     * activities are added to the sum.
     */
    private long sumBuckets(@NonNull List<Bucket> list) {
        double sum = 0;

        for (Bucket bucket : list) {
            String bucketActivity = bucket.getActivity();
            FitnessSegment fitnessSegment = null;
            // Compares whole minutes, so a bucket from 10:00:10 to 10:00:50 (the same minute) gets
            // no segment and its values are only summed.
            if (bucket.getEndTime(TimeUnit.MINUTES) != bucket.getStartTime(TimeUnit.MINUTES)) {
                if (callbacks != null) {
                    fitnessSegment = callbacks.createSegment(bucket.getStartTime(TimeUnit.MILLISECONDS),
                            bucket.getEndTime(TimeUnit.MILLISECONDS));
                    // createSegment must return non-null, or this line throws.
                    fitnessSegment.setActivity(bucketActivity);
                }
            }

            for (DataSet ds : bucket.getDataSets()) {
                for (DataPoint dp : ds.getDataPoints()) {
                    for (Field f : dp.getDataType().getFields()) {
                        // extractValue runs before the activity check, so segments record values
                        // even for activities that are left out of the total.
                        double value = extractValue(fitnessSegment, f, dp);
                        if (matchesActivity(bucketActivity)) {
                            sum += value;
                        }
                    }
                }
            }

        }
        // The fractional part is dropped, e.g. 1234.9 becomes 1234.
        return (long) sum;
    }

    public final boolean matchesActivity(String activityToCheck) {
        return matchesPattern(activity, activityToCheck);
    }

    /**
     * Also counts as access, which keeps the request from expiring. The first call before any
     * update returns true. Once an update has landed after endTime, the range is treated as final
     * and the call returns false. Otherwise it returns true only when more than five minutes have
     * passed since the last update.
     */
    public final synchronized boolean shouldRefresh() {
        lastAccess = System.currentTimeMillis();
        if (lastUpdate == 0) {
            return true;
        }
        if (lastUpdate > endTime) {
            return false;
        }
        return System.currentTimeMillis() - lastUpdate > MIN_REFRESH_MS;
    }

    public final boolean isRecent() {
        return System.currentTimeMillis() - lastAccess < EXPIRY_MS;
    }

    @Override
    public synchronized void onResult(@NonNull DataReadResult dataReadResult) {

        // A failed read only clears pending, so the next fetch can retry at once; total and
        // lastUpdate stay unchanged.
        if (!dataReadResult.getStatus().isSuccess()) {
            pending = false;
            return;
        }
        // Callbacks fire only when the total changes; lastUpdate moves on every successful result,
        // and that throttles shouldRefresh.
        long newTotal = sumBuckets(dataReadResult.getBuckets());
        if (newTotal != total) {
            total = newTotal;
            getDataType();
            getAggregateType();
            System.currentTimeMillis();
            if (callbacks != null) {
                callbacks.onRequestUpdated(this);
            }
        }
        lastUpdate = System.currentTimeMillis();
        pending = false;

    }

    /**
     * Returns without any state change when the client is null or not connected. A range whose end
     * is not after its start only logs a warning and is still queried.
     */
    public synchronized void fetch(@Nullable GoogleApiClient client,
                                   @Nullable RequestCallbacks callbacks) {
        if (client == null || !client.isConnected()) {
            return;
        }
        if (endTime <= startTime) {
            Logger.warn(TAG, "End time for request is before start time!");
        }
        if (pending && System.currentTimeMillis() - requestTime < REQUEST_PENDING_TIMEOUT_MS) {
            return;
        }

        // Replaced on every read that is actually issued; sumBuckets and onResult use whichever
        // callbacks were passed last.
        this.callbacks = callbacks;
        pending = true;
        requestTime = System.currentTimeMillis();

        // Aggregates the subclass's data type into one bucket per activity segment of at least one
        // second, over the millisecond range of this request.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(getDataType(), getAggregateType())
                .bucketByActivitySegment(1, TimeUnit.SECONDS)
                .setTimeRange(getStartTime(), getEndTime(), TimeUnit.MILLISECONDS)
                .build();

        // The result comes back to onResult on this object, with a ten-minute wait limit.
        Fitness.HistoryApi.readData(client, readRequest)
                .setResultCallback(this, 10, TimeUnit.MINUTES);

        getDataType();
        getAggregateType();
    }

    public long getEndTime() {
        return endTime;
    }

    public final long getTotal() {
        return total;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * createSegment must return a non-null segment. onRequestUpdated is called only when a
     * successful read changes the total.
     */
    public interface RequestCallbacks {
        FitnessSegment createSegment(long start, long end);

        void onRequestUpdated(FitnessRequest request);
    }
}
