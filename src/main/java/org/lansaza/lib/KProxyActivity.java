/*
 * Relays a start request. The target intent is carried as an intent-scheme URI string, parsed back
 * with Intent.parseUri, given FLAG_ACTIVITY_NEW_TASK and started. The activity path runs in
 * onCreate and always finishes, whether or not the start worked. The static launch does the same
 * parse from any context and skips the activity.
 */
package org.lansaza.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through activity that starts the intent it carries and closes at once, so a start from a
 * widget or wallpaper goes through an activity of this app (see LauncherProxyHelper.launchProxied).
 * The target travels as an intent URI string in {@link #EXTRA_INTENT_URI}.
 */
public class KProxyActivity extends Activity {

    /** Extra holding the target intent as an {@link Intent#URI_INTENT_SCHEME} string. */
    public static final String EXTRA_INTENT_URI = "org.lansaza.lib.extra.INTENT_URI";

    private static final String TAG = AppLog.tagFor(KProxyActivity.class);

    /**
     * Starts the intent an intent for this activity carries straight from the given context, with
     * no see-through activity in between; an intent that carries none starts this activity as is.
     * A failure is logged only.
     */
    public static void launch(Context context, Intent proxyIntent) {
        try {
            String uri = proxyIntent.getStringExtra(EXTRA_INTENT_URI);
            // Without the extra, proxyIntent itself is started, and it also gets the new-task flag
            // added.
            Intent target = uri != null ? Intent.parseUri(uri, Intent.URI_INTENT_SCHEME) : proxyIntent;
            // Needed because the context may not be an activity, and starting an activity from a
            // non-activity context requires a new task.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to start proxied intent: " + proxyIntent, e);
        }
    }

    /** Starts the carried intent, if any parses, then finishes; a failure is logged only. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent() != null ? getIntent().getStringExtra(EXTRA_INTENT_URI) : null;
        if (uri != null) {
            try {
                Intent target = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(target);
            } catch (Exception e) {
                AppLog.warnWithCause(TAG, "Unable to start proxied intent: " + uri, e);
            }
        }
        // Runs on every path, so this activity never stays open.
        finish();
    }
}
