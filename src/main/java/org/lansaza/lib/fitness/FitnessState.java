/*
 * Persisted fitness cache: an auth flag, requests keyed by the FitnessService request key, and
 * segments keyed by start time in a TreeMap so ranges can be cut with subMap. Each collection is
 * guarded by synchronizing on itself. getRequest and getSegment get or create entries. findSegment
 * and countSegments filter a time range by activity pattern through a request's matchesPattern.
 * removeExpired drops stale requests first, then any segment that starts before the earliest
 * surviving request.
 */
package org.lansaza.lib.fitness;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.lansaza.lib.Logger;
import org.lansaza.lib.services.FitnessService;

@SuppressWarnings({"CanBeFinal", "unused"})
public class FitnessState {
    private static final String TAG = Logger.tagFor(FitnessState.class);

    @SerializedName("auth_success")
    private boolean authSuccess = false;

    @SerializedName("requests")
    protected final HashMap<String, FitnessRequest> requests = new HashMap<>();

    @SerializedName("segments")
    protected final TreeMap<Long, FitnessSegment> segments = new TreeMap<>();

    // The two passes run in order because the segment cutoff comes from the surviving requests.
    // Example: if the only remaining request starts at 1000, segments starting at 500 go and
    // segments at 1500 stay. If no request survives, the cutoff stays at Long.MAX_VALUE and every
    // segment is removed.
    public void removeExpired() {
        long minDate = Long.MAX_VALUE;
        synchronized (requests) {
            // Keys are collected first and removed afterwards, so the HashMap is not changed while
            // its key set is being iterated.
            ArrayList<String> toRemove = new ArrayList<>();
            for (String requestKey : requests.keySet()) {
                FitnessRequest request = requests.get(requestKey);
                if (!request.isRecent()) {
                    toRemove.add(requestKey);
                } else {
                    minDate = Math.min(minDate, requests.get(requestKey).getStartTime());
                }
            }
            for (String requestKey : toRemove) {
                Logger.debugFormatted(TAG, "Request expired: %s", requestKey);
                requests.remove(requestKey);
            }
        }
        synchronized (segments) {
            ArrayList<Long> toRemove = new ArrayList<>();
            for (Long startDate : segments.keySet()) {
                if (startDate < minDate) {
                    toRemove.add(startDate);
                }
            }
            for (Long startDate : toRemove) {
                segments.remove(startDate);
            }
        }
    }

    // Returns the segment at the given index among those in [minDate, maxDate) whose activity
    // matches the pattern. A negative index counts from the end, e.g. -1 with 3 matches becomes
    // index 2. Returns null when the index is out of range.
    @Nullable
    public FitnessSegment findSegment(FitnessRequest request, long minDate, long maxDate,
                                      int segment, String activityPattern) {
        if (segment < 0) {
            int segmentCount = countSegments(request, minDate, maxDate, activityPattern);
            segment += segmentCount;
        }
        synchronized (segments) {
            // Half-open range: a segment starting exactly at maxDate is excluded.
            SortedMap<Long, FitnessSegment> range = segments.subMap(minDate, maxDate);
            // Compares against all segments in the range, not only the matching ones, so this is
            // just an early exit; the loop below still returns null past the last match.
            if (range.size() < segment) {
                return null;
            }
            int index = 0;
            for (FitnessSegment fitnessSegment : range.values()) {
                if (!request.matchesPattern(activityPattern, fitnessSegment.getActivity())) {
                    continue;
                }
                // index only advances on matching segments, so skipped activities do not shift
                // positions.
                if (index == segment) {
                    return fitnessSegment;
                }
                index++;
            }
            return null;
        }
    }

    @NonNull
    public FitnessRequest getRequest(FitnessRequestType type, long minDate, long maxDate, String activity) {
        FitnessRequest request;
        // A null activity is keyed as active, but the request itself is created with the original
        // null. Two calls that differ only between null and active therefore share one request.
        String key = FitnessService.getRequestKey(minDate, maxDate, activity != null ? activity : "active", type);
        synchronized (requests) {
            if (!requests.containsKey(key)) {
                request = FitnessRequest.create(type, minDate, maxDate, activity);
                requests.put(key, request);
            }
            return requests.get(key);
        }
    }

    // Keyed by start only. A later call with the same start and a different end returns the
    // existing segment, with its original end.
    @NonNull
    public FitnessSegment getSegment(long start, long end) {
        synchronized (segments) {
            if (!segments.containsKey(start)) {
                FitnessSegment segment = new FitnessSegment(start, end);
                segments.put(start, segment);
            }
            return segments.get(start);
        }
    }

    public int countSegments(FitnessRequest request, long minDate, long maxDate, String activityPattern) {
        int count = 0;
        // Guards subMap, which throws IllegalArgumentException when the start key is greater than
        // the end key; an empty range counts as zero.
        if (minDate >= maxDate) {
            return 0;
        }
        synchronized (segments) {
            SortedMap<Long, FitnessSegment> range = segments.subMap(minDate, maxDate);
            for (FitnessSegment fitnessSegment : range.values()) {
                if (!request.matchesPattern(activityPattern, fitnessSegment.getActivity())) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return String.format("FitnessState: %s requests, %s segments", requests.size(), segments.size());
    }

    public boolean isAuthSuccess() {
        return authSuccess;
    }

    public void setAuthSuccess(boolean authSuccess) {
        this.authSuccess = authSuccess;
    }
}
