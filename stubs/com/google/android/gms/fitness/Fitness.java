// Stand-in for Google Fit (play-services-fitness), which no registry serves. It keeps the fitness
// history of this device in memory: data sets handed to HistoryApi.insertData (a test's, here) are
// read back by HistoryApi.readData, summed per activity segment (TYPE_ACTIVITY_SEGMENT points
// whose value is the activity's name) over the requested range. HISTORY_API's client connects at
// once, with no sign-in and no Google Play services. Only the members that the app calls.
package com.google.android.gms.fitness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Fitness {

    /**
     * One static list serves the whole process, so every client reads the same history and it is
     * lost when the process ends, while Google Fit stores the data through Google Play services.
     */
    private static final List<DataSet> history = new ArrayList<>();

    private static final Api.ClientKey<LocalClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = new Api<>("Fitness.HISTORY_API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener listener) {
                    return new LocalClient(looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final HistoryApi HistoryApi = new HistoryApi() {
        @Override
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            // The client is ignored, and the result is complete at once with success.
            return PendingResults.immediatePendingResult(new DataReadResult(read(request), Status.RESULT_SUCCESS));
        }

        @Override
        public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
            // Any data set is accepted and always gives success, with no check against a data
            // source or account.
            synchronized (history) {
                history.add(dataSet);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    private Fitness() {
    }

    /** One bucket per activity segment in the range, cut to the range, with the aggregate of its data. */
    private static List<Bucket> read(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS), end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        synchronized (history) {
            // Buckets are always made per activity segment, whatever bucketing the request names,
            // while Google Fit buckets as the request asks.
            for (DataPoint segment : pointsOf(DataType.TYPE_ACTIVITY_SEGMENT)) {
                long from = Math.max(start, segment.getStartTime(TimeUnit.MILLISECONDS));
                long to = Math.min(end, segment.getEndTime(TimeUnit.MILLISECONDS));
                if (from >= to) {
                    continue;
                }
                String activity = segment.getValue(Field.FIELD_ACTIVITY).asActivity();
                DataSet aggregate = DataSet.create(request.getAggregateType());
                DataPoint total = aggregate.createDataPoint().setTimeInterval(from, to, TimeUnit.MILLISECONDS);
                if (request.getAggregateType() == DataType.AGGREGATE_ACTIVITY_SUMMARY) {
                    total.getValue(Field.FIELD_ACTIVITY).setActivity(activity);
                    total.getValue(Field.FIELD_DURATION).setInt((int) (to - from));
                    total.getValue(Field.FIELD_NUM_SEGMENTS).setInt(1);
                    aggregate.add(total);
                } else {
                    float sum = 0;
                    boolean found = false;
                    for (DataPoint point : pointsOf(request.getDataType())) {
                        long at = point.getStartTime(TimeUnit.MILLISECONDS);
                        if (at >= from && at < to) {
                            sum += point.getValue(request.getDataType().getFields().get(0)).asFloat();
                            found = true;
                        }
                    }
                    if (found) {
                        aggregate.add(total.setFloatValues(sum));
                    }
                }
                buckets.add(new Bucket(from, to, activity, Collections.singletonList(aggregate)));
            }
        }
        buckets.sort((a, b) -> Long.compare(a.getStartTime(TimeUnit.MILLISECONDS), b.getStartTime(TimeUnit.MILLISECONDS)));
        return buckets;
    }

    private static List<DataPoint> pointsOf(DataType type) {
        List<DataPoint> points = new ArrayList<>();
        for (DataSet set : history) {
            if (set.getDataType() == type) {
                points.addAll(set.getDataPoints());
            }
        }
        return points;
    }

    /** The client of HISTORY_API: the history is on the device, so it connects at once. */
    static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        /** Reports the connection on the GoogleApiClient's looper, as a bound client does. */
        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            handler.post(() -> {
                connected = true;
                progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                callbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public android.content.Intent getSignInIntent() {
            return null;
        }

        @Override
        public android.os.IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        /**
         * False here, while Google Fit's client needs Google Play services and a signed-in
         * account.
         */
        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
