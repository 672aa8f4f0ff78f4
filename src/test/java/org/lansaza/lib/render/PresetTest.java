/*
 * Loads, renders, saves, exports, imports and edits presets in Robolectric with native graphics,
 * so drawn pixels can be read back. Most tests start from JSON: a root holding an overlap layer
 * with a text module whose text comes from a formula, a shape and a progress module. Archive tests
 * write a zip into the cache dir and serve it through ZipProvider under the authority that the
 * kfile URI names. The helpers types, write, unzip and drawnIn turn trees, serializer output,
 * archives and pixels into values the asserts can compare.
 */
package org.lansaza.lib.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.TextReplaceOptions;
import org.lansaza.lib.RenderContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas draw real pixels into the bitmap, which drawnIn depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresetTest {

    /** A layer holding a text module with a formula, a shape and a progress module. */
    static final String JSON = "{\"preset_info\":{\"version\":13},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
            + "\"viewgroup_items\":[{\"internal_type\":\"OverlapLayerModule\",\"viewgroup_items\":["
            + "{\"internal_type\":\"TextModule\",\"position_anchor\":\"TOPLEFT\",\"text_expression\":\"x\","
            + "\"internal_toggles\":{\"text_expression\":10},\"internal_formulas\":{\"text_expression\":\"$tc(up, hello)$\"},"
            + "\"text_size\":40,\"paint_color\":\"#FFFF0000\"},"
            + "{\"internal_type\":\"ShapeModule\",\"position_anchor\":\"CENTER\",\"paint_color\":\"#FF00FF00\"},"
            + "{\"internal_type\":\"ProgressModule\",\"position_anchor\":\"BOTTOMRIGHT\"}]}]}}";

    /**
     * Every test's context uses a 400 by 400 screen. Passing null gives a context with no preset,
     * used only as the context new Preset objects are built on.
     */
    static RenderContext load(String json) {
        KContext.ScreenState screen = new KContext.ScreenState();
        screen.setSize(400, 400);
        return new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withRenderInfo(screen).withPresetJson(json).build();
    }

    @Test
    public void loadsAndRendersTextShapeAndProgress() {
        RootLayerModule root = (RootLayerModule) load(JSON).getRenderModule(null);
        LayerModule layer = (LayerModule) root.getModules()[0];
        assertEquals(3, layer.getModuleCount());
        // Updates with all flags, lays out, then draws into a bitmap the size of the screen, so
        // view positions map straight onto bitmap pixels.
        root.update(UpdateFlags.ALL);
        root.relayout();
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        root.drawRootView(new Canvas(bitmap));

        // The formula $tc(up, hello)$ replaces the stored text "x", giving "HELLO".
        assertEquals("HELLO", ((TextModule) layer.getModules()[0]).getSummary());
        // Each of the three modules must leave at least one non-transparent pixel inside its own
        // bounds.
        for (int i = 0; i < 3; i++) {
            assertTrue("module " + i + " is blank", drawnIn(bitmap, layer.getModules()[i].getView()));
        }
    }

    @Test
    public void savedPresetLoadsAsTheSameTree() throws Exception {
        RenderContext ctx = load(null);
        // save writes the preset, and openPreset for the same screen state reads it back, so the
        // second Preset is built from what was saved.
        Preset saved = new Preset(ctx, JSON);
        saved.save();
        Preset loaded = new Preset(ctx, ContentLoader.getInstance(ctx.getAndroidContext()).openPreset(ctx.getScreenState()));

        LayerModule layer = (LayerModule) loaded.getRootModule().getModules()[0];
        assertEquals("OverlapLayerModule", layer.getClass().getSimpleName());
        assertEquals("TextModule ShapeModule ProgressModule", types(layer));
        assertEquals("HELLO", ((TextModule) layer.getModules()[0]).getSummary());
        // Both trees, written by the serializer without info, must give the same text, so the
        // round trip loses and reorders nothing.
        assertEquals(write(saved.getRootModule()), write(loaded.getRootModule()));
    }

    @Test
    public void exportedZipHoldsPresetAndThumbsAndLoads() throws Exception {
        RenderContext ctx = load(null);
        // The title "t" set here comes back as the loaded preset's title below.
        PresetExporter exporter = new PresetExporter.Builder(new Preset(ctx, JSON)).setTitle("t").setLowRes(true).build();
        // Thumbnails are made before export so the archive holds both the portrait and the
        // landscape image.
        exporter.createThumbnails();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        exporter.export(zip);

        Map<String, byte[]> entries = unzip(zip.toByteArray());
        assertTrue(entries.get("preset_thumb_portrait.jpg").length > 0);
        assertTrue(entries.get("preset_thumb_landscape.jpg").length > 0);
        // a text module with the default font adds no font file: every entry is a named file
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            // An entry with an empty name or no bytes fails, with its name as the message.
            assertTrue(e.getKey(), !e.getKey().isEmpty() && e.getValue().length > 0);
        }
        // the archive, served by a pack as wallpapers/t.klwp, loads through its KFile
        File file = new File(ctx.getAndroidContext().getCacheDir(), "t.klwp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            zip.writeTo(out);
        }
        // The static field must be set before the provider opens files, as it holds the only
        // archive served.
        ZipProvider.zip = file;
        // Registers the provider under "org.test.pack", the host of the kfile URI.
        Robolectric.buildContentProvider(ZipProvider.class).create("org.test.pack");
        KFile kFile = new KFile.Builder("kfile://org.test.pack/wallpapers/t.klwp").build();
        // The renderer is built with the archive so content inside it can be read while the preset
        // loads.
        Preset loaded = new Preset(ctx, new FontManager.RendererBuilder(ctx.getAndroidContext(),
                ctx.getScreenState().getVariant()).withArchive(kFile).build(), kFile);
        assertEquals("t", loaded.getPresetInfo().getTitle());
        assertEquals("TextModule ShapeModule ProgressModule", types((LayerModule) loaded.getRootModule().getModules()[0]));
    }

    @Test
    public void komponentZipImportsIntoALayer() throws Exception {
        RenderContext ctx = load(null);
        LayerModule source = (LayerModule) new Preset(ctx, JSON).getRootModule().getModules()[0];
        // The komponent is built over the source layer with one item: a copy of the settings of
        // the text module that carries the formula.
        KomponentModule komponent = new KomponentModule(ctx, source, JsonParser.parseString(
                "{\"viewgroup_items\":[" + source.getModules()[0].getSettings() + "]}").getAsJsonObject());
        File file = new File(ctx.getAndroidContext().getCacheDir(), "k.komp.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            new PresetExporter.Builder(komponent).setTitle("k").build().export(out);
        }
        ZipProvider.zip = file;
        Robolectric.buildContentProvider(ZipProvider.class).create("org.test.pack");

        LayerModule target = (LayerModule) new Preset(ctx, JSON).getRootModule().getModules()[0];
        // Imports the archive, through the komponents path, into a fresh layer of three modules.
        Preset.importKomponent(ctx.getAndroidContext(), new KFile.Builder("kfile://org.test.pack/komponents/k.komp.zip").build(), target);
        // The three modules plus the imported komponent make four, with the komponent appended
        // last at index 3.
        assertEquals(4, target.getModuleCount());
        KomponentModule imported = (KomponentModule) target.getModules()[3];
        assertEquals("TextModule", types(imported));
        assertEquals("HELLO", ((TextModule) imported.getModules()[0]).getSummary());
    }

    @Test
    public void copiedModulePastesIntoALayer() throws Exception {
        LayerModule layer = (LayerModule) new Preset(load(null), JSON).getRootModule().getModules()[0];
        RenderModule shape = layer.getModules()[1];
        ClipManager clips = ClipManager.getInstance(RuntimeEnvironment.getApplication());
        // Copies the shape, at index 1, and pastes it into the same layer.
        clips.copyModules(new RenderModule[]{shape});
        clips.pasteModules(layer);

        assertEquals(4, layer.getModuleCount());
        JsonObject copy = layer.getModules()[3].getSettings().deepCopy();
        JsonObject original = shape.getSettings().deepCopy();
        // The pasted copy gets a new internal_id, and with both ids removed every other setting
        // must match.
        assertTrue(!copy.get("internal_id").equals(original.get("internal_id")));
        copy.remove("internal_id");
        original.remove("internal_id");
        assertEquals(original, copy);
    }

    @Test
    public void searchAndReplaceCountsAndChangesTheText() {
        LayerModule layer = (LayerModule) new Preset(load(null), JSON).getRootModule().getModules()[0];
        // searchAndReplace returns the number of replacements. "hello" occurs once, in the
        // formula, which becomes $tc(up, world)$, so the summary becomes "WORLD".
        assertEquals(1, layer.searchAndReplace("hello", "world", EnumSet.noneOf(TextReplaceOptions.class)));
        assertEquals("WORLD", ((TextModule) layer.getModules()[0]).getSummary());
    }

    @Test
    public void brokenAndLockedPresetsStillLoad() {
        RenderContext ctx = load(null);
        // Text that is not JSON still gives a Preset, with an empty root.
        assertEquals(0, new Preset(ctx, "not a preset").getRootModule().getModuleCount());

        // The seeds that unlock encrypted content are not built in, so decrypting fails and a
        // marker text stands for the content.
        Preset locked = new Preset(ctx, "{\"preset_root\":{\"viewgroup_items\":[],\"internal_readonly\":\"AAAA\"}}");
        // The root gets a text module saying "Corrupted" in place of the locked content.
        assertEquals("Corrupted", ((TextModule) locked.getRootModule().getModules()[0]).getSummary());
        // Nor can it be encrypted again, so saving it fails as a preset error.
        assertThrows(PresetException.class, () -> write(locked.getRootModule()));
        // A komponent over the same readonly settings reports itself locked and shows a "Locked"
        // text as its first module.
        KomponentModule komponent = new KomponentModule(ctx, locked.getRootModule(),
                JsonParser.parseString("{\"viewgroup_items\":[],\"internal_readonly\":\"AAAA\"}").getAsJsonObject());
        assertTrue(komponent.isLocked());
        assertEquals("Locked", ((TextModule) komponent.getModules()[0]).getSummary());
    }

    /**
     * Joins the simple class names of a layer's direct children with single spaces, as in
     * "TextModule ShapeModule ProgressModule"; an empty layer gives "".
     */
    static String types(LayerModule layer) {
        StringBuilder sb = new StringBuilder();
        for (RenderModule m : layer.getModules()) {
            sb.append(sb.length() > 0 ? " " : "").append(m.getClass().getSimpleName());
        }
        return sb.toString();
    }

    /** The module written by the program's serializer, without its info. */
    static String write(RenderModule module) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // setWriteInfo(false) leaves the preset info out, so two trees compare by their modules
        // alone; the empty PresetInfo is there only because the builder takes one.
        new PresetSerializer.Builder(module, new PresetInfo.Builder().build(), out).setWriteInfo(false).build().writePreset();
        return out.toString("UTF-8");
    }

    /**
     * Reads every entry of a zip into a map by name; when a name appears twice, the last entry's
     * bytes are kept.
     */
    static Map<String, byte[]> unzip(byte[] data) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // ZipInputStream ends each read at the end of the current entry, so reading it to
                // the end gives exactly one entry's bytes.
                entries.put(e.getName(), IOUtils.toByteArray(zip));
            }
        }
        return entries;
    }

    /** The content provider of a preset or komponent pack: serves its one archive. */
    public static class ZipProvider extends ContentProvider {
        /**
         * Static so a test can set it before Robolectric creates the provider, and each test that
         * serves an archive sets it anew.
         */
        public static File zip;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Ignores the URI and mode and always opens the one archive read-only.
            return ParcelFileDescriptor.open(zip, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Only openFile is used, and the other operations answer empty values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** True when some pixel inside the view's bounds on the root is not transparent. */
    static boolean drawnIn(Bitmap bitmap, View view) {
        // The view's bounds in its own coordinates, which are moved below into the root's
        // coordinates.
        Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
        int[] xy = new int[2];
        // Adds the left and top of each view up the chain, stopping before the view whose parent
        // is not a View, the root, which is drawn at the bitmap's origin. For example, a view at
        // left 10 inside a layer at left 30 starts at x 40.
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            xy[0] += v.getLeft();
            xy[1] += v.getTop();
        }
        r.offset(xy[0], xy[1]);
        // Clamps the scan to the bitmap, so a view partly off screen is checked only where it
        // shows.
        for (int x = Math.max(0, r.left); x < Math.min(bitmap.getWidth(), r.right); x++) {
            for (int y = Math.max(0, r.top); y < Math.min(bitmap.getHeight(), r.bottom); y++) {
                // A pixel of value 0 is fully transparent black, the new bitmap's fill, so any
                // other value means something was drawn there.
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
