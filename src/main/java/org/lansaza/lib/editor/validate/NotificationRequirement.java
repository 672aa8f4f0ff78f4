/*
 * Models the notification-listener access that some presets need, and it counts as met when
 * NotificationSettings reports the listener enabled. It applies to a preset whose update flags
 * contain any of three bit values. startRequest opens the listener settings screen under a
 * class-wide request code. When the result for that code comes back as RESULT_OK, the notification
 * and music brokers are refreshed and NOTIFICATIONS is returned so the caller re-checks.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;
import org.lansaza.lib.utils.NotificationUtils;

class NotificationRequirement extends Requirement {

    private static final String logTag = AppLog.tagFor(NotificationRequirement.class);

    /**
     * Drawn once when the class loads, so every instance shares it. RequirementsValidator keys its
     * map by this value, so it must not collide with another registered requirement's code.
     */
    private static final int requestCode = IdGenerator.nextId();

    protected NotificationRequirement(@NonNull Context context) {
        super(context,
                AppResources.StringRes.dialog_notification_title,
                AppResources.StringRes.dialog_notification_desc,
                CommunityMaterial.Icon.cmd_dns);
    }

    @Override
    public boolean isSupported(@NonNull Context context) {
        return NotificationSettings.isNotificationListenerEnabled(context);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public UpdateFlags handleResult(@NonNull Context context, int resultCode, Object extra) {
        // Any other code, including a cancelled settings screen, counts as denied and leaves both
        // brokers untouched.
        if (resultCode == Activity.RESULT_OK) {
            BrokerManager mgr = BrokerManager.getInstance(context);
            ((NotificationBroker) mgr.getBroker(BrokerType.NOTIFICATION)).refreshNotifications();
            ((MusicBroker) mgr.getBroker(BrokerType.MUSIC)).refreshInfo();
            return UpdateFlags.NOTIFICATIONS;
        } else {
            AppLog.warn(logTag, "Denied notifications access: " + extra);
            return UpdateFlags.NONE;
        }
    }

    @Override
    public boolean appliesTo(@NonNull Activity activity, @NonNull Preset preset, boolean onlyCritical) {
        // The three bits are checked independently, so a preset needing any one of them needs
        // listener access. onlyCritical is ignored, so both modes give the same answer.
        return preset.getUpdateFlags().contains(16384L) ||
                preset.getUpdateFlags().contains(32768L) ||
                preset.getUpdateFlags().contains(2097152L);
    }

    @Override
    public void startRequest(@NonNull Activity activity) {
        activity.startActivityForResult(NotificationUtils.notificationListenerSettingsIntent(), getRequestCode());
    }


}
