// Stand-in for ML Kit's start-up (com.google.mlkit:common), which no registry serves: there are no
// models to load, so it has nothing to do.
package mlkitsetup;

import android.content.Context;

import androidx.annotation.NonNull;

public final class MlKitSetup {

    private MlKitSetup() {
    }

    public static void initialize(@NonNull Context context) {
    }
}
