/*
 * Builds a preset whose two text modules read a calendar value and a notification count, runs the
 * requirements validator on it inside a plain activity, and waits for its dialog. The dialog's
 * list is laid out by hand so its rows exist; each row's layout order is checked, then the
 * calendar row and the notification row are clicked to show that the first asks for READ_CALENDAR
 * and the second opens the notification listener settings.
 */
package org.lansaza.lib.editor.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FastAdapterDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.render.Preset;
import org.lansaza.wallpaper.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The requirements validator on a preset that reads the calendar and the notifications: it lists
 * the calendar permission and the notification access that are missing, and their rows ask for
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class RequirementsValidatorTest {

    /**
     * Each module sets its text through internal_formulas, with an internal_toggles entry under
     * the same key; the ci and ni formulas are what make the validator look for calendar and
     * notification access.
     */
    private static final String JSON = "{\"preset_info\":{\"title\":\"t\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
            + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"internal_toggles\":{\"text_expression\":10},"
            + "\"internal_formulas\":{\"text_expression\":\"$ci(title, 0)$\"}},{\"internal_type\":\"TextModule\","
            + "\"internal_toggles\":{\"text_expression\":10},\"internal_formulas\":{\"text_expression\":\"$ni(count)$\"}}]}}";

    @Test
    public void listsAMissingPermissionAndNotificationAccessWithTheirFixes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No notification listener of the app is enabled, as on a device where access isn't given
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        KContext.ScreenState screen = new KContext.ScreenState();
        // Gives the render context a 400 by 400 screen for the preset to render against.
        screen.setSize(400, 400);
        RenderContext ctx = new RenderContext.RenderContextBuilder(activity).withRenderInfo(screen).withPresetJson(null).build();
        Preset preset = new Preset(ctx, JSON);

        new RequirementsValidator(activity).validate(activity, preset, false);
        FastAdapterDialog<?> dialog = null;
        // The dialog shows only after validation runs, so this polls up to 200 times at 10 ms,
        // idling the main looper, and takes the latest dialog as the validator's.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (FastAdapterDialog<?>) ShadowDialog.getLatestDialog();
        }
        RecyclerView list = dialog.getRecyclerView();
        // Measured 480 wide and 2000 high so every row is bound and placed; the position checks
        // below need real bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> titles = new ArrayList<>();
        View calendar = null;
        View notifications = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = row.findViewById(R.id.title);
            String title = titleView.getText().toString();
            titles.add(title);
            // Each row reads its icon, its title, then its description
            assertTrue(title, row.findViewById(R.id.icon).getRight() <= ((View) titleView.getParent()).getLeft());
            assertTrue(title, titleView.getBottom() <= row.findViewById(R.id.desc).getTop());
            if (title.equals(app.getString(R.string.permission_calendar))) calendar = row;
            if (title.equals(app.getString(R.string.dialog_notification_title))) notifications = row;
        }
        // The message lists every title found, so a failure shows which rows were there.
        assertTrue(titles.toString(), calendar != null && notifications != null);

        calendar.performClick();
        // Clicking the calendar row requests the permission through the activity, which its shadow
        // records.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CALENDAR));
        notifications.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
