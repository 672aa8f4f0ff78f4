/*
 * Runs the editor end to end in one long test whose steps depend on each other: each step leaves
 * the editor's singleton session and the space's stored preset in the state the next step reads.
 * The editor loads and saves on its own IO thread, so the steps never wait on a call. Instead
 * await runs the main looper in 25 ms slices until a condition holds. previewHas renders the
 * preview view into a bitmap and scans it for an exact ARGB pixel, and saved reads the space's
 * stored preset back as text. The preset helper builds the JSON that the steps write, zip and
 * compare.
 */
package org.lansaza.lib.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.lansaza.lib.render.PresetTest.ZipProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.AppContext;
import org.lansaza.app.LoaderListActivity;
import org.lansaza.lib.R;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor, started as the loader starts it for a space: it opens and previews the space's
 * preset, takes a preset picked in the loader, saves it with a restore point of the one before,
 * brings that one back, and keeps a restore point on leaving only when something changed; the
 * loader's "create_preset" opens it on a blank preset.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (the tasker classes, which this test does not run, instrumented): the editor and preview state that the export and dialog tests leave in a shared sandbox kept its preview from drawing.
@Config(instrumentedPackages = "org.lansaza.lib.editor.tasker")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /** A preset titled [title] with one shape of [color] in the middle. */
    private static String preset(String title, String color) {
        // The values are concatenated without escaping, so title and color must hold no quote or
        // backslash; color is an ARGB hex string that previewHas later looks for as an int, e.g.
        // "#FF00FF00" against 0xFF00FF00.
        return "{\"preset_info\":{\"title\":\"" + title + "\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                + "\"viewgroup_items\":[{\"internal_type\":\"ShapeModule\",\"position_anchor\":\"CENTER\","
                + "\"paint_color\":\"" + color + "\"}]}}";
    }

    @Test
    public void opensPreviewsPicksSavesAndRestoresTheSpacePreset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PresetVariant variant = BuildEnv.getDefaultVariant();
        SpaceId space = new SpaceId(variant, 0);
        // Stores the green preset as the space's config before the editor starts, so that opening
        // it has something to load; try-with-resources closes the stream before the activity is
        // built.
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(preset("Green", "#FF00FF00").getBytes(StandardCharsets.UTF_8));
        }

        // The loader's intent for the space, resolved as Android does
        Intent intent = AppContext.getEditorIntent(context, space);
        // Checks that the manifest routes the loader's intent to this activity, rather than only
        // building the class directly.
        assertEquals(EditorActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() runs create, start, resume and visible, but the preset loads asynchronously,
        // hence the await on the title below.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity editor = controller.get();
        await(() -> "Green".equals(title(editor)));
        // The match is exact, so it relies on some pixel of the shape being drawn in the color
        // without blending.
        assertTrue("preview shows the shape", previewHas(editor, 0xFF00FF00));

        // A preset picked in the loader replaces it
        shadowOf(editor).clickMenuItem(R.id.action_load_preset);
        // The menu item must have started the loader for a result, otherwise
        // getNextStartedActivityForResult gives null and this line throws.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("org.lansaza.APP_LOADER", pick.getAction());
        assertEquals("org.lansaza.app.LoaderListActivity",
                context.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        // The file name and its single entry use the variant's extension and config entry name, as
        // a real preset file of that variant would.
        File zip = new File(context.getCacheDir(), "red." + variant.getFileExtension());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(variant.getConfigJsonFileName()));
            out.write(preset("Red", "#FFFF0000").getBytes(StandardCharsets.UTF_8));
        }
        // Hands the zip to ZipProvider through its static field before the provider is registered
        // and the result delivered.
        ZipProvider.zip = zip;
        // Registers the provider under "org.test.pack", the same authority the kfile URI below
        // names, so the editor can open the picked preset through it.
        Robolectric.buildContentProvider(ZipProvider.class).create("org.test.pack");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("kfile://org.test.pack/" + variant.getFolderName() + "/" + zip.getName())));
        await(() -> "Red".equals(title(editor)));
        assertTrue("preview shows the picked shape", previewHas(editor, 0xFFFF0000));

        // Saving writes the space's preset, and the one it replaces to a restore point
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Polls the stored text for the quoted title, since the save runs off the main thread.
        await(() -> saved(context, space).contains("\"Red\""));
        File restoreDir = context.getDir("editor", 0);
        // Exactly one restore point, the green preset that the save replaced; restore points live
        // in the app's "editor" directory.
        assertEquals(1, restoreDir.list().length);

        // Loading that restore point brings the earlier preset back
        shadowOf(editor).clickMenuItem(R.id.action_restore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Clicking the first list item loads the only restore point, the green preset, which the
        // title confirms.
        await(() -> "Green".equals(title(editor)));

        // Leaving keeps a restore point of a change, and a second time, with no change, none
        Thread.sleep(5);
        // Changes the shape's color directly on the session's root module, so the editor has an
        // unsaved change when it pauses.
        RenderModule shape = ((RootLayerModule) EditorInstance.getInstance(context).getRenderModule(null)).getModules()[0];
        shape.setValue("paint_color", "#FF0000FF");
        // Pausing is the leaving that keeps a restore point when something changed.
        controller.pause();
        // The restore point's file shows as its save starts: the save is over once its state is out
        await(() -> restoreDir.list().length == 2 && EditorPresetManager.getInstance(context).observeState()
                .blockingFirst().getState() == EditorPresetState.State.PRESET_AUTO_SAVED);
        // Resume then pause again with nothing changed; the loop gives any save twenty 25 ms
        // slices, about half a second, to appear before the count is checked.
        controller.resume().pause();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Still two: the second pause kept no restore point.
        assertEquals(2, restoreDir.list().length);

        // The loader's "create_preset" opens the editor on a blank preset
        LoaderListActivity loader = Robolectric.buildActivity(LoaderListActivity.class).setup().get();
        // Calls the loader's action handler directly instead of going through its UI.
        loader.onAction("create_preset");
        Intent create = shadowOf(loader).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(),
                context.getPackageManager().resolveActivity(create, 0).activityInfo.name);
        // The session is a singleton that outlives the activity, so its current root is kept to
        // tell when the new editor replaces it.
        RenderModule before = EditorInstance.getInstance(context).getRenderModule(null);
        Robolectric.buildActivity(EditorActivity.class, create).setup();
        await(() -> EditorInstance.getInstance(context).getRenderModule(null) != before);
        // A blank preset is a root layer with no modules.
        assertEquals(0, ((RootLayerModule) EditorInstance.getInstance(context).getRenderModule(null)).getModules().length);
    }

    private static String title(EditorActivity editor) {
        // Null while the editor has no title yet, which the awaits treat as not matching.
        return editor.getTitle() == null ? null : editor.getTitle().toString();
    }

    private static String saved(Context context, SpaceId space) {
        try (InputStream in = LocalConfigProvider.HELPER.openInputStream(context, "config", space.getDisplayName())) {
            // A null stream is read as empty text, so a contains check before the first save fails
            // instead of throwing.
            return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the method can be called inside a BooleanSupplier lambda.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** True when the preview, drawn, has a pixel of the color. */
    public static boolean previewHas(EditorActivity editor, int color) {
        View preview = editor.findViewById(R.id.preview_image);
        // The preview must already be laid out: a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws only the preview view, not the window, so other views can't supply the color.
        preview.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // getPixel returns the ARGB int, compared directly with the color.
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main thread's work until the condition holds, while the editor's IO thread works. */
    private static void await(BooleanSupplier condition) throws Exception {
        // Up to 400 rounds of 25 ms, about ten seconds, checking the condition before each round.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Checked once more after the loop so a timeout fails as an assertion instead of returning
        // silently.
        assertTrue(condition.getAsBoolean());
    }
}
