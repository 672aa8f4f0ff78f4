package rollout;

import androidx.annotation.o0_2;

import com.google.firebase.remoteconfig.interop.rollouts.f_2;

/**
 * Listener receiving a rollout id together with its f_2 state.
 */
public interface RolloutCallback {

    void onRolloutUpdated(@o0_2 String rolloutId, @o0_2 f_2 presetExportState);
}
