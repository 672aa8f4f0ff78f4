/*
 * Called with a non-null rollout id and a non-null state when a rollout updates.
 */
package rollout;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.interop.rollouts.f_2;

public interface RolloutCallback {

    void onRolloutUpdated(@NonNull String rolloutId, @NonNull f_2 presetExportState);
}
