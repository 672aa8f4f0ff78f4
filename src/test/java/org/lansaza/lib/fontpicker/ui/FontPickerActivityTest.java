package org.lansaza.lib.fontpicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.http.LoopbackServer;
import org.lansaza.lib.editor.presetexport.PresetExportActivityTest;
import org.lansaza.lib.fontpicker.data.source.SystemFontSource;
import org.lansaza.lib.fontpicker.model.FontGroup;
import org.lansaza.lib.fontpicker.model.FontGroupSource;
import org.lansaza.lib.fontpicker.model.FontGroupVariant;
import org.lansaza.storage.SpaceStorage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The font picker started as the editor's font preference starts it (org.lansaza.DIALOG_FONT_PICKER
 * with a space): it lists the fonts of its sources, searches, filters and sorts them, and returns
 * the picked variant copied into the space's fonts folder, or shows why a download failed; web
 * fonts come from the web font list (answered by a loopback server).
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (another instrumentation): after the other Compose screens in a shared sandbox its list did not update.
@Config(instrumentedPackages = "org.lansaza.lib.fontpicker")
public class FontPickerActivityTest {

    /** Fonts the app ships: its bundled assets and its theme's fonts. */
    private static final File SANS = new File("src/main/assets/fonts/DejaVuSans.ttf");
    private static final File SANS_BOLD = new File("src/main/assets/fonts/DejaVuSans-Bold.ttf");
    private static final File CONDENSED = new File("src/main/res/font/titillium_web_400_regular.ttf");
    private static final String WEB_FONTS = "{\"items\":[{\"family\":\"Webby\",\"category\":\"serif\","
            + "\"variants\":[\"regular\"],\"files\":{\"regular\":\"https://fonts.example/s/webby.ttf\"}}]}";

    private Context context;
    private SpaceId space;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        // Two variants of one family in the space's fonts folder
        File fonts = SpaceStorage.forSpace(space).getFontsDir(context);
        Files.copy(SANS.toPath(), new File(fonts, "Serifo-Regular.ttf").toPath());
        Files.copy(SANS_BOLD.toPath(), new File(fonts, "Serifo-Bold.ttf").toPath());
        byte[] font = Files.readAllBytes(CONDENSED.toPath());
        server = new LoopbackServer()
                .on("/webfonts/v1/webfonts", WEB_FONTS)
                .on("/s/webby.ttf", r -> new MockResponse().setBody(new Buffer().write(font)));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private FontPickerActivity start() throws Exception {
        Intent intent = new Intent("org.lansaza.DIALOG_FONT_PICKER").setPackage(context.getPackageName())
                .putExtra("kustom.extra.SPACE_ID", space.toUri().toString());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        FontPickerActivity picker = (FontPickerActivity) Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        await(() -> families(picker.getViewModel().getUiState().getValue().getFilteredFontGroups()).contains("Webby"));
        return picker;
    }

    private static List<String> families(List<FontGroup> groups) {
        List<String> names = new ArrayList<>();
        for (FontGroup group : groups) {
            names.add(group.getFamilyName());
        }
        return names;
    }

    private static List<String> shown(FontPickerActivity picker) {
        return families(picker.getViewModel().getUiState().getValue().getFilteredFontGroups());
    }

    private static FontGroup group(FontPickerActivity picker, String family) {
        for (FontGroup group : picker.getViewModel().getUiState().getValue().getFontGroups()) {
            if (group.getFamilyName().equals(family)) return group;
        }
        throw new AssertionError(family + " not listed");
    }

    private static File pickedFile(FontPickerActivity picker) throws Exception {
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        Uri uri = Shadows.shadowOf(picker).getResultIntent().getData();
        assertEquals("kfile", uri.getScheme());
        String path = uri.getPath();
        assertTrue(path, path.startsWith("/fonts/"));
        return new File(SpaceStorage.forSpace(new SpaceId(BuildEnv.getDefaultVariant(), 0)).getFontsDir(picker),
                path.substring("/fonts/".length()));
    }

    @Test
    public void listsTheFontsOfTheAssetsTheSpaceAndTheWeb() throws Exception {
        FontPickerActivity picker = start();
        assertEquals(FontGroupSource.LOCAL, group(picker, "DejaVuSans").getSourceType());
        assertEquals(FontGroupSource.PRESET, group(picker, "Serifo").getSourceType());
        assertEquals(FontGroupSource.GOOGLE, group(picker, "Webby").getSourceType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheSystemFonts() throws Exception {
        // The device's system font folders are not on this machine: the last of them is pointed at one of the test's own
        File system = Files.createTempDirectory("fonts").toFile();
        Files.copy(SANS.toPath(), new File(system, "Systema-Regular.ttf").toPath());
        Field field = SystemFontSource.class.getDeclaredField("systemFontPaths");
        field.setAccessible(true);
        List<String> paths = (List<String>) field.get(null);
        String device = paths.set(paths.size() - 1, system.getPath());
        try {
            assertEquals(FontGroupSource.SYSTEM, group(start(), "Systema").getSourceType());
        } finally {
            paths.set(paths.size() - 1, device);
        }
    }

    @Test
    public void searchFilterAndSortChangeTheList() throws Exception {
        FontPickerActivity picker = start();
        picker.getViewModel().updateSearchText("serif");
        await(() -> shown(picker).equals(List.of("Serifo")));

        picker.getViewModel().updateSearchText("");
        picker.getViewModel().setFilter("FILTER_SOURCE", "FILTER_SOURCE_GOOGLE");
        await(() -> shown(picker).equals(List.of("Webby")));

        picker.getViewModel().setFilter("FILTER_SOURCE", "FILTER_SOURCE_ALL");
        await(() -> shown(picker).size() == 3);
        picker.getViewModel().setFilter("FILTER_SORT", "FILTER_SORT_ALPHA_R");
        await(() -> shown(picker).equals(List.of("Webby", "Serifo", "DejaVuSans")));
        picker.getViewModel().setFilter("FILTER_SORT", "FILTER_SORT_RECENT");
        await(() -> !shown(picker).get(0).equals("Webby"));
    }

    @Test
    public void aGroupShowsItsVariantsAndPickingOneReturnsIt() throws Exception {
        FontPickerActivity picker = start();
        FontGroup serifo = group(picker, "Serifo");
        picker.getViewModel().selectFontGroup(serifo.getSearchKey());
        await(() -> picker.getViewModel().getUiState().getValue().getFontGroupSelection() == serifo);
        assertEquals(2, serifo.getVariantList().size());

        picker.getViewModel().downloadFontVariant(serifo, serifo.getVariantList().get(1));
        File file = pickedFile(picker);
        assertTrue(file.exists());
        assertEquals(SANS_BOLD.length(), file.length());
    }

    @Test
    public void aWebFontIsDownloadedIntoTheSpace() throws Exception {
        FontPickerActivity picker = start();
        FontGroup webby = group(picker, "Webby");
        picker.getViewModel().downloadFontVariant(webby, webby.getDefaultVariant());
        File file = pickedFile(picker);
        assertEquals("Webby.ttf", file.getName());
        assertEquals(CONDENSED.length(), file.length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedDownloadShowsItsError() throws Exception {
        FontPickerActivity picker = start();
        FontGroup webby = group(picker, "Webby");
        // A style whose file the server doesn't have (404)
        picker.getViewModel().downloadFontVariant(webby, new FontGroupVariant("italic", "https://fonts.example/s/webby-italic.ttf"));
        await(() -> !picker.getViewModel().getUiState().getValue().getErrorMessages().isEmpty());
        assertFalse(picker.isFinishing());
        String error = picker.getViewModel().getUiState().getValue().getErrorMessages().get(0).toText(picker);
        assertNotNull(error);
        // The screen shows it until its time is up, then it is dismissed
        await(() -> PresetExportActivityTest.texts(picker).contains(error));
        PresetExportActivityTest.screenshot(picker, "font-picker-error");
        await(() -> picker.getViewModel().getUiState().getValue().getErrorMessages().isEmpty());
        assertFalse(PresetExportActivityTest.texts(picker).contains(error));
    }

    @Test
    public void anImportedFontIsListedInTheSpace() throws Exception {
        Uri content = Uri.parse("content://org.lansaza.test.fonts/Imported-Regular.ttf");
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream(Files.readAllBytes(CONDENSED.toPath())));
        FontPickerActivity picker = start();
        picker.getViewModel().importLocalFont(content);
        assertEquals("Imported.ttf", pickedFile(picker).getName());

        FontPickerActivity again = start();
        assertEquals(FontGroupSource.PRESET, group(again, "Imported").getSourceType());
    }

    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
