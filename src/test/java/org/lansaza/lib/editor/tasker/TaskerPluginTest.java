/*
 * Drives the plug-in's edit activities and fire receiver the way a Locale plug-in host does. Each
 * test starts an edit activity from an intent that must resolve through the manifest, finishes it,
 * and reads the result's bundle and blurb; that bundle is then broadcast with the fire action. A
 * set variable is checked by evaluating a formula that reads it back; a loaded preset is checked
 * by the reload broadcast it causes, which shows up only once the PRO flag is on.
 */
package org.lansaza.lib.editor.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.lansaza.lib.render.PresetTest.ZipProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.DebugConfig;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.services.CoreServiceTest;
import org.lansaza.lib.tasker.TaskerExtras;
import org.lansaza.wallpaper.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.twofortyfouram.locale.api.Intent.*;

/**
 * The Tasker (Locale) plug-in, as Tasker runs it: its edit activities return a bundle and a
 * blurb, and the fire receiver acts on the bundle; loading a preset needs PRO.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {

    /**
     * Short names for the Locale API's action and extra constants used throughout.
     */
    private static final String EDIT = com.twofortyfouram.locale.api.Intent.ACTION_EDIT_SETTING;
    private static final String FIRE = com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING;
    private static final String BUNDLE = com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE;
    private static final String BLURB = com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB;

    @Test
    public void setsAVariable() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<EditVarActivity> edit = Robolectric.buildActivity(EditVarActivity.class, editIntent(app, EditVarActivity.class)).setup();
        // The screen has its title bar, and says which field is the name and which the value
        assertNotNull(edit.get().getActionBar());
        assertEquals("Variable name", labelOf(edit.get(), R.id.var_name));
        assertEquals("Value", labelOf(edit.get(), R.id.var_value));
        ((EditText) edit.get().findViewById(R.id.var_name)).setText("mood");
        ((EditText) edit.get().findViewById(R.id.var_value)).setText("happy");
        // The result intent is read only after finish, when the activity has set the bundle and
        // blurb.
        edit.get().finish();
        Intent result = shadowOf(edit.get()).getResultIntent();
        assertEquals("Set: mood", result.getStringExtra(BLURB));

        // The core service is bound before the fire broadcast, and the variable is then read
        // through a render context that has no preset.
        CoreServiceTest.bindCoreService(app);
        app.sendBroadcast(new Intent(FIRE).putExtra(BUNDLE, result.getBundleExtra(BUNDLE)));
        // Idling the main looper delivers the broadcast to the receiver before the value is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        RenderContext ctx = new RenderContext.RenderContextBuilder(app).withPresetJson(null).build();
        assertEquals("happy", CoreServiceTest.eval(ctx, "$br(tasker, mood)$"));
    }

    @Test
    public void loadsThePickedPresetOnlyWithPro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoadPresetActivity> load = Robolectric.buildActivity(LoadPresetActivity.class, editIntent(app, LoadPresetActivity.class)).setup();
        // The loader is opened to pick a preset, and gives back its uri
        Intent pick = shadowOf(load.get()).getNextStartedActivityForResult().intent;
        assertEquals("org.lansaza.APP_LOADER", pick.getAction());
        String uri = "kfile://org.test.tasker/wallpapers/t.klwp";
        // The uri's authority matches the provider created further down, and the file name t gives
        // the blurb's quoted name.
        shadowOf(load.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("kustom.extra.PRESET_URI", uri));
        assertTrue(load.get().isFinishing());
        Intent result = shadowOf(load.get()).getResultIntent();
        assertEquals("Set: 't'", result.getStringExtra(BLURB));
        Bundle bundle = result.getBundleExtra(BUNDLE);

        // The archive holds a single preset.json entry with a title and an empty root.
        File zip = new File(app.getCacheDir(), "t.klwp");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("preset.json"));
            out.write("{\"preset_info\":{\"title\":\"t\"},\"preset_root\":{}}".getBytes(StandardCharsets.UTF_8));
        }
        // The provider serves the file set in its static field, under the authority the picked uri
        // names, so the receiver can open it.
        ZipProvider.zip = zip;
        Robolectric.buildContentProvider(ZipProvider.class).create("org.test.tasker");

        // Unpaid, firing is refused with a toast
        app.sendBroadcast(new Intent(FIRE).putExtra(BUNDLE, bundle));
        // The toast is posted asynchronously, so the test polls until one exists.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.pro_only), ShadowToast.getTextOfLatestToast());
        // No reload broadcast means the preset was not loaded.
        assertNull(reload(app));

        DebugConfig.Companion.getInstance(app).setPro(true);
        try {
            app.sendBroadcast(new Intent(FIRE).putExtra(BUNDLE, bundle));
            await(() -> reload(app) != null);
            assertEquals(uri, reload(app).getStringExtra("org.lansaza.extra.PRESET_ARCHIVE"));
        } finally {
            DebugConfig.Companion.getInstance(app).setPro(false);
        }
    }

    /** The edit intent as Tasker sends it, to the activity the manifest declares for it. */
    private static Intent editIntent(Application app, Class<?> activity) {
        Intent edit = new Intent(EDIT).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(edit, 0);
        // Fails unless the manifest declares the activity for the edit action, since a host finds
        // it only through this query.
        assertTrue(found.stream().anyMatch(r -> r.activityInfo.name.equals(activity.getName())));
        return edit.setClassName(app, activity.getName());
    }

    /** The text of the label that names the field of the given id, or null if it has none. */
    private static String labelOf(Activity activity, int id) {
        // Looks only at the field's direct parent, so the label must be a sibling of the field.
        ViewGroup form = (ViewGroup) activity.findViewById(id).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            // getLabelFor gives the id of the view a label names, so it is compared with the field
            // id directly.
            if (form.getChildAt(i).getLabelFor() == id) {
                return ((TextView) form.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static Intent reload(Application app) {
        // The first reload broadcast recorded so far, or null if none was sent.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "org.lansaza.actions.RELOAD".equals(i.getAction())).findFirst().orElse(null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about ten seconds), idling the main looper each
        // round; the final assert fails the test on time-out.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
