/*
 * Runs the validator's permission checks on presets whose text formula needs a permission, calling
 * the suspend functions collectResults$lansaza and checkAll$lansaza from Java through runBlocking.
 * The formula $li(loc)$ needs location and $ci(title, 0)$ needs calendar. Each preset gives one
 * result: it names the permission, or, once the permission was already asked for, gives an action
 * that opens the app's settings.
 */
package org.lansaza.lib.render.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.render.Preset;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PresetValidatorTest {

    private static final String PRESET = "{\"preset_info\":{\"version\":13},\"preset_root\":{"
            + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"$li(loc)$\"}]}}";

    /**
     * Only the permission checks run, so every result comes from a permission.
     */
    private final PresetValidator validator = new PresetValidator(ValidationCheckList.Companion.getPermissionChecks());
    private Activity activity;
    private Preset preset;

    @Before
    public void setUp() {
        // A set-up activity serves as the context for the preset and as the activity the validator
        // is given.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preset = new Preset(new RenderContext.RenderContextBuilder(activity).withPresetJson(null).build(), PRESET);
    }

    private List<ValidationOutput> results() throws InterruptedException {
        // runBlocking supplies the suspend call's continuation and blocks until the list is ready.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> validator.collectResults$lansaza(activity, preset, cont));
    }

    @Test
    public void reportsTheMissingLocationPermission() throws Exception {
        List<ValidationOutput> results = results();
        assertEquals(1, results.size());
        // The result's title must end with the permission's own title.
        assertTrue(results.get(0).getTitleValue(), results.get(0).getTitleValue().endsWith(Permission.LOCATION.getTitle(activity)));
        assertEquals(new ValidationResult.PermissionRequired(Permission.LOCATION), results.get(0).getResultValue());

        // Grants coarse location to the application, after which checkAll answers false.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Boolean.FALSE, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> validator.checkAll$lansaza(activity, preset, cont)));
    }

    @Test
    public void reportsTheMissingCalendarPermission() throws Exception {
        // Replaces the location formula with a calendar one, so only CALENDAR is required.
        preset = new Preset(new RenderContext.RenderContextBuilder(activity).withPresetJson(null).build(), PRESET.replace("$li(loc)$", "$ci(title, 0)$"));
        List<ValidationOutput> results = results();
        assertEquals(1, results.size());
        assertEquals(new ValidationResult.PermissionRequired(Permission.CALENDAR), results.get(0).getResultValue());
    }

    @Test
    public void aPermissionAlreadyAskedForSendsTheUserToTheSettings() throws Exception {
        // After one request from the activity, the next check answers ActionRequired with an app
        // details settings intent instead of PermissionRequired.
        Permission.LOCATION.requestFromActivity(activity, Permission.LOCATION.getRequestCode());
        ValidationResult result = results().get(0).getResultValue();
        assertTrue(String.valueOf(result), result instanceof ValidationResult.ActionRequired);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, ((ValidationResult.ActionRequired) result).getIntent().getAction());
    }
}
