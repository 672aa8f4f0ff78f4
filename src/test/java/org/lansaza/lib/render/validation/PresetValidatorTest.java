package org.lansaza.lib.render.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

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

    @Test
    public void reportsTheMissingLocationPermission() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenderContext ctx = new RenderContext.RenderContextBuilder(activity).withPresetJson(null).build();
        Preset preset = new Preset(ctx, PRESET);
        PresetValidator validator = new PresetValidator(ValidationCheckList.Companion.getPermissionChecks());

        List<ValidationOutput> results = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> validator.collectResults$lansaza(activity, preset, cont));
        assertEquals(1, results.size());
        assertTrue(results.get(0).getTitleValue(), results.get(0).getTitleValue().endsWith(Permission.LOCATION.getTitle(activity)));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Boolean.FALSE, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> validator.checkAll$lansaza(activity, preset, cont)));
    }
}
