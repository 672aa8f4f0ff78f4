package org.lansaza.lib.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import org.lansaza.feature.fitness.FitnessProvider;
import org.lansaza.feature.fitness.FitnessProviderModule;
import org.lansaza.feature.fitness.model.FitnessClientStatus;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.fitness.FitnessRequest;
import org.lansaza.lib.fitness.FitnessRequestGsonAdapter;
import org.lansaza.lib.fitness.FitnessRequestType;
import org.lansaza.lib.fitness.FitnessSegment;
import org.lansaza.lib.fitness.FitnessState;
import org.lansaza.lib.services.model.FitnessCalories;

/**
 * Bound service behind {@link IFitnessService}: steps, distance, calories and active time over a
 * time range, read from the fitness history through the cached requests and segments of a
 * {@link FitnessState}. A read answers the cached total (0 before the first result) and fetches
 * it again when due; each new result raises the fitness update flag so what shows it reads again.
 * A segment index of Integer.MIN_VALUE (or MAX_VALUE) means the whole range.
 */
public class FitnessService extends Service implements FitnessRequest.RequestCallbacks {

    /** Set by {@link FitnessServiceMembersInjector}: permissions and support intent of the client. */
    FitnessProvider fitnessClient;

    private FitnessState state = new FitnessState();
    private GoogleApiClient client;

    /**
     * Returns the key under which a request for the range, activity and type is cached: ranges
     * within the same minutes share it, as a formula's range moves with the clock.
     */
    public static String getRequestKey(long start, long end, String activity, FitnessRequestType type) {
        return String.format(Locale.ROOT, "%s:%d:%d:%s", type, start / 60000, end / 60000, activity);
    }

    private static Gson gson() {
        return new GsonBuilder().registerTypeAdapter(FitnessRequest.class, new FitnessRequestGsonAdapter()).create();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FitnessServiceMembersInjector.create(() -> FitnessProviderModule.INSTANCE.provideFitnessProvider(getApplicationContext()))
                .injectMembers(this);
        client = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        state.setAuthSuccess(true);
                        ContentUpdater.getInstance().publishContent(UpdateFlags.FLAG_UPDATE_FITNESS);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .build();
        client.connect();
    }

    @Override
    public void onDestroy() {
        client.disconnect();
        super.onDestroy();
    }

    @Override
    public FitnessSegment createSegment(long start, long end) {
        return state.getSegment(start, end);
    }

    @Override
    public void onRequestUpdated(FitnessRequest request) {
        ContentUpdater.getInstance().publishContent(UpdateFlags.FLAG_UPDATE_FITNESS);
    }

    /** Returns the cached request, fetching it when it is due. */
    private FitnessRequest request(FitnessRequestType type, long start, long end, String activity) {
        FitnessRequest request = state.getRequest(type, start, end, activity);
        if (request.shouldRefresh()) {
            request.fetch(client, this);
        }
        return request;
    }

    /** Returns the segment at index among those of the activity, or null. */
    @Nullable
    private FitnessSegment segment(FitnessRequest request, long start, long end, String activity, int index) {
        return state.findSegment(request, start, end, index, activity);
    }

    private static boolean isWholeRange(int index) {
        return index == Integer.MIN_VALUE || index == Integer.MAX_VALUE;
    }

    /** Returns the total of the type over the range, or the value of the segment at index. */
    private long read(FitnessRequestType type, long start, long end, String activity, int index) {
        FitnessRequest request = request(type, start, end, activity);
        if (isWholeRange(index)) {
            return request.getTotal();
        }
        FitnessSegment segment = segment(request, start, end, activity, index);
        return segment != null ? segment.getValue(type) : 0;
    }

    private final IFitnessService.Stub binder = new IFitnessService.Stub() {

        @Override
        public int getClientStatus() {
            return (client.isConnected() ? FitnessClientStatus.OK : FitnessClientStatus.CLIENT_UNAVAILABLE).ordinal();
        }

        @Override
        public long getSteps(long start, long end, String activity, int index) {
            return read(FitnessRequestType.STEPS, start, end, activity, index);
        }

        @Override
        public long getDistance(long start, long end, String activity, int index) {
            return read(FitnessRequestType.DISTANCE, start, end, activity, index);
        }

        @Override
        public long getDuration(long start, long end, String activity, int index) {
            return read(FitnessRequestType.DURATION, start, end, activity, index);
        }

        /** The history keeps no resting calories: the total is the active amount. */
        @Override
        public FitnessCalories getCalories(long start, long end, String activity, int index) {
            float calories = read(FitnessRequestType.CALORIES, start, end, activity, index);
            return new FitnessCalories(calories, calories);
        }

        @Override
        public long getStart(long start, long end, String activity, int index) {
            FitnessSegment segment = segment(request(FitnessRequestType.DURATION, start, end, activity),
                    start, end, activity, isWholeRange(index) ? 0 : index);
            return segment != null ? segment.getStartTime() : 0;
        }

        @Override
        public long getCount(long start, long end, String activity) {
            return state.countSegments(request(FitnessRequestType.DURATION, start, end, activity), start, end, activity);
        }

        @Override
        public String getActivity(long start, long end, int index) {
            FitnessSegment segment = segment(request(FitnessRequestType.DURATION, start, end, null),
                    start, end, null, isWholeRange(index) ? 0 : index);
            return segment != null ? segment.getActivity() : null;
        }

        @Override
        public org.lansaza.lib.services.model.FitnessHeartRate getHeartRate(long start, long end, String activity, int index) {
            return null;
        }

        @Override
        public org.lansaza.lib.services.model.FitnessSleep getSleep(long start, long end) {
            return null;
        }

        @Override
        public org.lansaza.lib.services.model.FitnessElevation getElevation(long start, long end, String activity, int index) {
            return null;
        }

        @Override
        public String getSerializedData() {
            state.removeExpired();
            return gson().toJson(state);
        }

        @Override
        public void setSerializedData(String data) {
            FitnessState restored = gson().fromJson(data, FitnessState.class);
            if (restored != null) {
                state = restored;
            }
        }

        @Override
        public Intent getResolutionIntent() {
            return fitnessClient.getSupportIntent();
        }

        @Override
        public String[] getPermissions() {
            return fitnessClient.getRequiredPermissions().toArray(new String[0]);
        }

        @Override
        public void reconnect() {
            if (!client.isConnected()) {
                client.connect();
            }
        }
    };

    @NonNull
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
