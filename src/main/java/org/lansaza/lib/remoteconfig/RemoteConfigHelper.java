package org.lansaza.lib.remoteconfig;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.utils.AesUtils;
import org.lansaza.lib.utils.CompressionUtils;

/**
 * Wrapper to help in retrieving Firebase Remote Config values
 */
public class RemoteConfigHelper {

    private static final String MIN_RELEASE_KEY = "min_release";
    private static final String TRANSLATION_PROVIDER_KEY = "translation_provider";
    private static final String TAG = AppLog.tagFor(RemoteConfigHelper.class);

    /**
     * Names of remote config entries, not key values themselves.
     */
    public static final String HERE_MAPS_KEY = "here_maps_key_main";
    public static final String GOOGLE_MAPS_KEY_MAIN = "google_maps_key_main";
    public static final String GOOGLE_MAPS_KEY_ALT = "google_maps_key_alt";

    public static final String KUSTOM_ROCKS_API_KEY = "kustom_rocks_api";

    public static final String DATA_ALT_ONE_MAIN = "data_alt_one_main";
    public static final String DATA_ALT_ONE_RND = "data_alt_one_rnd";

    public static final String DATA_ALT_FIVE_MAIN = "data_alt_five_main";
    public static final String DATA_ALT_FIVE_RND = "data_alt_five_rnd";

    public static final String TZ_SEARCH_TIMEZONEDB_KEY = "tz_search_timezonedb";

    static {
        // native library providing the seed used to decrypt key lists; without it only the seed
        // calls fail, the plain config values still read
        try {
            System.loadLibrary("remote-config-lib");
        } catch (UnsatisfiedLinkError e) {
            AppLog.warn(TAG, "Seed library unavailable: " + e.getMessage());
        }
    }

    /** Key lists a test gives in place of the encrypted remote ones; empty in the app. */
    private static final Map<String, String[]> testKeyLists = new HashMap<>();
    private static long testUpdateTime = 0;

    private RemoteConfigHelper() {
    }

    /**
     * Gives the key list of the config key for a test, as a remote update would: the key
     * rotators built before are built again.
     */
    @VisibleForTesting
    public static synchronized void setTestKeyList(@NonNull String key, @NonNull String... keys) {
        testKeyLists.put(key, keys);
        testUpdateTime = Math.max(testUpdateTime + 1, System.currentTimeMillis());
    }

    /**
     * Passes the given flag to the remote config source.
     */
    public static void setFetchEnabled(boolean enabled) {
        RemoteConfig2 config = getConfig();
        config.setFetchEnabled(enabled);
    }

    /**
     * @param key The config key to be retrieved.
     * @return the decoded Base64 String from the remote config
     */
    @NonNull
    public static String decodeBase64Config(@NonNull String key) {
        // Whitespace is already trimmed by getRawString().
        StringBuilder encoded = new StringBuilder(getRawString(key));
        if (!StringUtils.isEmpty(encoded.toString())) {
            // A remainder of 1 or 2 appends that many "=" characters; a remainder of 3 appends
            // none. For example, a length of 10 gives a remainder of 2 and appends "==".
            int v = encoded.length() % 4;
            if (v < 3 && v > 0) {
                for (int j = 0; j < v; j++) {
                    encoded.append("=");
                }
            }
            try {
                // Bytes are decoded with the platform default charset. Any decode failure yields
                // an empty string, never an exception.
                return new String(Base64.decode(encoded.toString(), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * @return the list of keys available from the given remote config
     */
    @NonNull
    static synchronized String[] getKeyList(@NonNull String key) {
        if (testKeyLists.containsKey(key)) {
            return testKeyLists.get(key);
        }
        // Splits the decrypted text on commas. An empty or failed decrypt gives an empty array, so
        // the KeyRotator builder adds no group.
        return StringUtils.split(decryptToString(key), ",");
    }

    @NonNull
    private static String decryptToString(@NonNull String key) {
        StringBuilder encoded = new StringBuilder(getRawString(key));
        if (!StringUtils.isEmpty(encoded.toString())) {
            try {
                // The raw value is transformed before padding, so the padding length comes from
                // the transformed string.
                encoded = new StringBuilder(StringUtils.reverse(encoded.toString()));
                int v = encoded.length() % 4;
                if (v < 3 && v > 0) {
                    for (int j = 0; j < v; j++) {
                        encoded.append("=");
                    }
                }
                // The AES result is itself Base64 text, which is decoded and then decompressed.
                byte[] bytes = Base64.decode(new StringBuilder(AesUtils.decryptAes(encoded.toString(), getSeedNative())).toString(), Base64.DEFAULT);
                return CompressionUtils.decompress(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * @return the last time the remote config has been updated, 0 on failure
     */
    public static long getLastUpdateTime() {
        try {
            return Math.max(getConfig().getLastUpdateTime(), testUpdateTime);
        } catch (Exception e) {
            AppLog.warn(TAG, "Unable to get last firebase config update");
            return 0;
        }
    }

    /**
     * @return the minimal release for the given tag, 0 if not set
     */
    public static int getMinRelease(@NonNull String tag) {
        // The key is built as "min_release_" followed by the tag, and missing or non-numeric
        // values become 0.
        return NumberUtils.toInt(getRawString(String.format("%s_%s", MIN_RELEASE_KEY, tag)), 0);
    }

    @NonNull
    private static RemoteConfig2 getConfig() {
        return FirebaseConfigHolder.INSTANCE;
    }

    private static native String getSeedNative();

    /**
     * @return the configured translation provider
     */
    @Nullable
    public static String getTranslationProvider() {
        return getRawString(TRANSLATION_PROVIDER_KEY);
    }

    /**
     * @param key The config key to be retrieved.
     * @return the RemoteConfig<String> value
     */
    public static String getRawString(@NonNull String key) {
        // getString() must not return null, or trim() would throw.
        return getConfig()
                .getString(key)
                .trim();
    }

}
