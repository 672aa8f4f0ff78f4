/*
 * Builds KFile instances and reads through them in two settings. In the first, a kfile URI names
 * another package's provider, the content resolver is given the whole zip for the archive path,
 * and KFile reads a single entry out of it. In the second, a file is written into a space folder
 * on disk, and KFile lists that folder and reads the file.
 */
package org.lansaza.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.api.Provider;
import org.lansaza.config.SpaceId;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.storage.SpaceStorage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A KFile reads an entry of a preset zip that another package's provider serves, reads a file of
 * a space folder, and lists that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class KFileTest {

    /**
     * Builds an in-memory zip holding one entry with the given name and UTF-8 text; the
     * ZipOutputStream is closed before toByteArray so that the bytes form a complete archive.
     */
    static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it, because the callers pass streams they do not
     * close themselves.
     */
    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void opensEntryOfPresetZipServedByAPackProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The path splits at the archive: getArchive gives "widgets/pack.kwgt", and the rest,
        // preset.json, names the entry.
        KFile file = new KFile.Builder("kfile://org.example.pack.provider/widgets/pack.kwgt/preset.json").build();
        assertEquals("widgets/pack.kwgt", file.getArchive());
        // The pack's provider answers the whole archive; the entry is read out of it here
        shadowOf(context.getContentResolver()).registerInputStream(
                Provider.buildFileUri("org.example.pack.provider", null, "widgets/pack.kwgt"),
                new ByteArrayInputStream(zip("preset.json", "{\"title\":\"pack\"}")));

        // The resolver serves the whole archive at the URI Provider.buildFileUri builds, and
        // openStream returns only the text of preset.json from it.
        assertEquals("{\"title\":\"pack\"}", read(file.openStream(context).getStream()));
    }

    @Test
    public void opensAndListsFilesOfASpaceFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Space 7 of the widget variant; the file written and the KFile built only need to name
        // the same space.
        SpaceId space = new SpaceId(PresetVariant.getWidgetVariant(), 7);
        // Resolves a.png inside the space's bitmaps folder, and the test then writes its content
        // directly.
        File stored = SpaceStorage.forSpace(space).getFile(context, "bitmaps/a.png", true);
        Files.write(stored.toPath(), "png".getBytes(StandardCharsets.UTF_8));

        KFile folder = new KFile.Builder().setSpace(space).appendPath("bitmaps").build();
        // Listing the folder must return KFiles that are equal to ones built by appending the file
        // name to the folder's KFile.
        KFile[] listed = folder.listFiles(context, null);

        KFile expected = new KFile.Builder(folder).appendPath("a.png").build();
        assertArrayEquals(new KFile[]{expected}, listed);
        assertEquals("png", read(listed[0].openStream(context).getStream()));
    }
}
