/*
 * Writes two files into a widget space's icons folder, scans it with a FileScanner holding that
 * space's source, and opens the found entry as a KFile. fetch and toList are suspend functions, so
 * each runs inside runBlocking with the continuation passed by hand; fetch returns a Flow that
 * emits one list per source. The filter keeps only names ending in .ttf, so notes.txt is never
 * listed.
 */
package org.lansaza.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.KFile;
import org.lansaza.config.OnScreenSpaceId;
import org.lansaza.config.SpaceId;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.storage.scanners.SpaceFileScannerSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FileScanner with a space's scanner source (as the icon set picker builds it) lists the
 * matching files of the space's "icons" folder as space uris, and each opens as the KFile the
 * picker makes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    @Test
    public void scansASpaceFolderAndOpensWhatItFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Space 3 of the widget variant; the SpaceId built later uses the same variant and number,
        // so the found uri resolves to this folder.
        OnScreenSpaceId space = new OnScreenSpaceId(PresetVariant.getWidgetVariant(), 3);
        // The folder sits under getNoBackupFilesDir, named by the space's folder name, where the
        // space source is expected to look.
        File icons = new File(context.getNoBackupFilesDir(), space.getFolderName() + "/icons");
        icons.mkdirs();
        Files.write(new File(icons, "set.ttf").toPath(), "font".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(icons, "notes.txt").toPath(), "text".getBytes(StandardCharsets.UTF_8));

        FileScanner scanner = new FileScanner().addSource(new SpaceFileScannerSource(space));
        // runBlocking only waits for fetch to hand back the Flow; nothing is scanned until it is
        // collected.
        Flow flow = (Flow) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> scanner.fetch(context, "icons", name -> name.endsWith(".ttf"), (Continuation) cont));
        // Collecting into a list runs the scan, and each element is one source's list of entries.
        List<List<FileScannerEntry>> lists = (List) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.toList(flow, new ArrayList(), (Continuation) cont));

        // One list from the assets scanner that always runs first (no icons there), one from the space
        assertEquals(2, lists.size());
        assertEquals(0, lists.get(0).size());
        assertEquals(1, lists.get(1).size());
        FileScannerEntry entry = lists.get(1).get(0);
        assertEquals("set.ttf", entry.getName());
        // The space scheme with the folder name as its path, and the relative path in the path
        // parameter, its slash encoded as %2F.
        assertEquals("space:/" + space.getFolderName() + "?path=icons%2Fset.ttf", entry.getUri());

        // As the icon set picker does: the found uri as a KFile of the space, opened from there
        KFile found = KFile.fromUri(context, entry.getUri(), new SpaceId(PresetVariant.getWidgetVariant(), 3), null, null);
        // Try-with-resources closes the stream; its bytes must be the "font" written above.
        try (InputStream stream = found.openStream(context).getStream()) {
            assertEquals("font", new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
