// Stand-in for Google Fit (play-services-fitness), which no registry serves: see Fitness.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

/** The fitness history: data is inserted, and read back aggregated. */
public interface HistoryApi {

    /**
     * Google Fit's HistoryApi also deletes, updates and reads daily totals.
     */
    PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request);

    PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet);
}
