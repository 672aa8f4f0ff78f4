package org.lansaza.lib.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Defines the authority, paths and columns of the stats content provider.
 */

public class StatsContract {

    /**
     * Appended to the package name, so each app gets its own authority.
     */
    private static final String AUTHORITY_NAME = "stats";
    public static final String PATH_BATTERY = "battery";
    public static final String PATH_LAST_BEFORE = "battery_last_before";
    public static final String PATH_PREV_STATE = "battery_prev_state";

    /**
     * Item MIME type: each URI resolves to a single row, not a list.
     */
    private static final String MIME_TYPE_PREFIX = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.kustom.stats.";

    /**
     * The column names are shared by the SQL schema, ContentValues and cursor reads, so they must
     * stay in step.
     */
    interface BatteryColumns {
        String COLUMN_ID = "_id";
        String COLUMN_STATUS = "battery_status";
        String COLUMN_PLUGGED = "battery_plugged";
        String COLUMN_LEVEL = "battery_level";
        String COLUMN_TEMP = "battery_temp";
        String COLUMN_VOLT = "battery_volt";
    }

    @NonNull
    public static String getAuthority(@NonNull Context context) {
        // For example, a package "a.b" yields the authority "a.b.stats", which must match the
        // provider declared for that package.
        return String.format("%s.%s", context.getPackageName(), AUTHORITY_NAME);
    }

    static Uri.Builder baseBuilder(Context context) {
        return createBaseBuilder(context);
    }

    @NonNull
    private static Uri.Builder createBaseBuilder(@NonNull Context context) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getAuthority(context));
    }

    /**
     * COLUMN_ID and BaseColumns._ID are both "_id", and this class uses _ID.
     */
    public static final class BatteryContract implements BatteryColumns, BaseColumns {

        public static final String CONTENT_ITEM_TYPE_BATTERY = MIME_TYPE_PREFIX + "battery";

        /**
         * @param context Any {@link Context}
         * @return the uri used to retrieve the battery data
         */
        static public Uri getBatteryUri(@NonNull Context context, @Nullable DateTime dateTime) {
            Uri.Builder uriBuilder = baseBuilder(context).appendPath(PATH_BATTERY);
            if (dateTime != null) {
                // Appends the instant as a numeric path segment, which the "battery/#" pattern in
                // StatsUriMatcher matches. A null dateTime gives the bare battery URI.
                uriBuilder.appendPath(Long.toString(dateTime.withZone(DateTimeZone.UTC).getMillis()));
            }
            return uriBuilder.build();
        }

        /**
         * @param context Any {@link Context}
         * @return the uri used to retrieve the last battery data available
         */
        static public Uri getPrevStateUri(@NonNull Context context) {
            // Encoded and plain appends give the same result here, because the path constant has
            // no characters that need escaping.
            Uri.Builder uriBuilder = baseBuilder(context).appendEncodedPath(PATH_PREV_STATE);
            return uriBuilder.build();
        }

        /**
         * @param context Any {@link Context}
         * @param time    the time in milliseconds
         * @return the uri used to retrieve the last battery data before the given time
         */
        static public Uri getLastBeforeUri(@NonNull Context context, long time) {
            // The time segment must be a non-negative number to match "battery_last_before/#".
            Uri.Builder uriBuilder = baseBuilder(context).appendPath(PATH_LAST_BEFORE).appendPath(Long.toString(time));
            return uriBuilder.build();
        }

    }
}
