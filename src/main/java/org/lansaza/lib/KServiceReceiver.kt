/*
 * Gathers the events that make a service redraw: system screen and power broadcasts, the app's own
 * reload and refresh broadcasts, and a merged stream from ContentUpdater. Each is mapped onto a
 * ServiceCallbacks method. One receiver object is registered twice, under an exported filter for
 * the system actions and a not-exported filter for the app actions, and it holds the single
 * content subscription. register and unregister must be paired on the same context. scheduleUpdate
 * later comes back to onReceive as REFRESH_ACTION through an alarm.
 */
package org.lansaza.lib

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.disposables.Disposable
import org.lansaza.lib.render.Preset

/**
 * Listens, for a service, to what should change its presets: screen and power broadcasts, preset
 * reloads and refresh requests of the app, and published content updates; and hands each to the
 * service's [ServiceCallbacks].
 */
class KServiceReceiver(private val callbacks: ServiceCallbacks) : BroadcastReceiver() {

    private var contentUpdates: Disposable? = null

    /**
     * Starts listening; call [unregister] with the same context when the service stops.
     */
    fun register(context: Context) {
        val systemFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_SHUTDOWN)
        }
        // Exported because these actions come from the system. The app's own actions below use a
        // not-exported registration, so other apps cannot deliver them.
        ContextCompat.registerReceiver(context, this, systemFilter, ContextCompat.RECEIVER_EXPORTED)
        val appFilter = IntentFilter().apply {
            addAction(Preset.RELOAD_ACTION)
            addAction(Preset.REFRESH_ACTION)
        }
        ContextCompat.registerReceiver(context, this, appFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Disposes any earlier subscription first, so registering again leaves one content stream,
        // not two.
        contentUpdates?.dispose()
        contentUpdates = ContentUpdater.getInstance()
            .observeContent(CONTENT_MERGE_MILLIS)
            .subscribe(
                { flags -> callbacks.requestUpdate(flags.toLong()) },
                { error -> AppLog.warnWithCause(TAG, "Content updates stopped", error) }
            )
    }

    /** Stops listening; nothing happens if this receiver was not registered. */
    fun unregister(context: Context) {
        contentUpdates?.dispose()
        contentUpdates = null
        try {
            // One call removes both filter registrations of this receiver.
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            AppLog.warn(TAG, "Receiver was not registered")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Preset.RELOAD_ACTION -> callbacks.onPresetChanged(
                intent.getStringExtra(Preset.PRESET_ARCHIVE_EXTRA),
                intent.getIntExtra(Preset.WIDGET_ID_EXTRA, 0),
                intent.getIntExtra(Preset.NOTIFICATION_ID_EXTRA, 0),
                intent.getBooleanExtra(Preset.PRESET_EXTERNAL_LOAD_EXTRA, false)
            )

            Preset.REFRESH_ACTION -> {
                // Missing extras fall back to this class's tag and to an empty flag set.
                val tag = intent.getStringExtra(Preset.UPDATE_TAG_EXTRA) ?: TAG
                val flags = UpdateFlags().withFlags(intent.getLongExtra(Preset.UPDATE_FLAGS_EXTRA, 0L))
                callbacks.syncPresetFlags(context)
                AppContext.requestUpdate(context, tag, flags)
            }

            else -> callbacks.onBroadcast(intent)
        }
    }

    companion object {
        private val TAG = AppLog.tagFor(KServiceReceiver::class.java)

        /** Content updates arriving within this many milliseconds are merged into one. */
        private const val CONTENT_MERGE_MILLIS = 500

        /** How long a retry waits, when an update could not run now. */
        private const val RETRY_DELAY_MILLIS = 15 * 60 * 1000L

        /**
         * Schedules a refresh in 15 minutes, for an update that could not run now (such as one
         * that needs the network while offline); [tag] names the caller in the log and
         * [locationUpdate] asks for the location to be updated as well. A later call replaces an
         * earlier one of the same tag.
         */
        @JvmStatic
        fun scheduleUpdate(context: Context, tag: String, locationUpdate: Boolean) {
            // Aimed at this package, so the alarm's broadcast reaches this app's not-exported
            // registration.
            val intent = Intent(Preset.REFRESH_ACTION)
                .setPackage(context.packageName)
                .putExtra(Preset.UPDATE_TAG_EXTRA, tag)
                .putExtra(
                    Preset.UPDATE_FLAGS_EXTRA,
                    if (locationUpdate) UpdateFlags.FLAG_UPDATE_LOCATION.toLong() else 0L
                )
            // The request code is the tag's hash, and the intent differs only in its extras. A
            // later call with the same tag therefore matches the same PendingIntent:
            // FLAG_UPDATE_CURRENT swaps in the new extras, and set() replaces the earlier alarm.
            // FLAG_IMMUTABLE is required for pending intents on recent Android releases.
            val pending = PendingIntent.getBroadcast(
                context,
                tag.hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // ELAPSED_REALTIME does not wake the device, so a retry that falls due during sleep
            // fires when the device next wakes. set() is also not exact and may be delivered late.
            alarmManager.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + RETRY_DELAY_MILLIS,
                pending
            )
            // 900000 ms divided by 60000 logs 15.
            AppLog.info(TAG, "Update of $tag scheduled in ${RETRY_DELAY_MILLIS / 60000} minutes")
        }
    }
}
