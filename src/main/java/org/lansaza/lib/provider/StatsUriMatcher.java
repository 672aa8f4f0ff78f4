/*
 * Maps content URIs under the stats authority to integer codes; a URI that fits no pattern gives
 * NO_MATCH.
 */
package org.lansaza.lib.provider;

import android.content.Context;
import android.content.UriMatcher;

import androidx.annotation.NonNull;

/**
 * Matches the URIs of the stats content provider.
 */

public class StatsUriMatcher extends UriMatcher {

    protected static final int CODE_BATTERY = 10;
    protected static final int CODE_BATTERY_ID = 11;
    protected static final int CODE_LAST_BEFORE = 12;
    protected static final int CODE_PREV_STATE = 13;

    protected StatsUriMatcher(@NonNull Context context) {
        super(NO_MATCH);
        String authority = StatsContract.getAuthority(context);
        addURI(authority, StatsContract.PATH_BATTERY, CODE_BATTERY);
        // The # wildcard matches one numeric segment, so battery/12345 gives CODE_BATTERY_ID while
        // plain battery gives CODE_BATTERY.
        addURI(authority, StatsContract.PATH_BATTERY + "/#", CODE_BATTERY_ID);
        addURI(authority, StatsContract.PATH_LAST_BEFORE + "/#", CODE_LAST_BEFORE);
        // The previous-state path takes no numeric segment.
        addURI(authority, StatsContract.PATH_PREV_STATE, CODE_PREV_STATE);
    }

}
