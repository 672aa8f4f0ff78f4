/*
 * Installs a pack in Robolectric's package manager and content resolver, then drives KFileCache's
 * getFile, isExpired and canFetch. On every open, the resolver's supplier builds a new zip from
 * current state: the APK's size in the update test and a flag in the retry test. The cache
 * therefore sees new content only when it really fetches again. Both tests get the cache from
 * getInstance and use the same pack name, APK file and kfile authority.
 */
package org.lansaza.lib.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.api.Provider;
import org.lansaza.lib.KFile;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * KFileCache keeps the file of a preset archive that an installed pack serves through its
 * provider, reports it expired once the pack is updated (its APK grows, which is what the cache
 * compares), and then fetches it again.
 */
@RunWith(RobolectricTestRunner.class)
public class KFileCacheTest {

    /**
     * The pack's package name; the provider, the ApplicationInfo and the PackageInfo all carry it.
     */
    private static final String PACK = "org.example.pack";
    /**
     * The kfile URIs below name this authority, which is the one the resolver registration serves.
     */
    private static final String AUTHORITY = "org.example.pack.provider";

    /**
     * IOException is wrapped as unchecked so this can be called inside the Supplier lambdas, which
     * cannot throw checked exceptions.
     */
    private static byte[] zip(String name, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Installs the pack, whose APK is apk (100 bytes) and whose provider serves what archive gives. */
    private static void installPack(Context context, File apk, Supplier<InputStream> archive) throws Exception {
        // The APK starts at 100 bytes, so a later rewrite with 200 bytes is a change of size.
        Files.write(apk.toPath(), new byte[100]);
        PackageInfo pack = new PackageInfo();
        pack.packageName = PACK;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = PACK;
        // sourceDir points at this real file, so the APK whose size changes is the one the package
        // manager reports for the pack.
        pack.applicationInfo.sourceDir = apk.getPath();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACK;
        provider.name = PACK + ".PackProvider";
        // The provider shares the pack's ApplicationInfo and so reports the same APK path.
        provider.applicationInfo = pack.applicationInfo;
        pack.providers = new ProviderInfo[]{provider};
        shadowOf(context.getPackageManager()).installPackage(pack);
        // A supplier rather than a single stream, so every open gets a new stream; a stream given
        // once would be used up after the first fetch.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                Provider.buildFileUri(AUTHORITY, null, "widgets/pack.kwgt"), archive);
    }

    @Test
    public void cachesAPackFileAndExpiresItWhenThePackIsUpdated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "pack.apk");
        // The supplier picks the text by the APK's length at open time: 100 bytes gives "v1" and
        // 200 gives "v2".
        installPack(context, apk, () -> new ByteArrayInputStream(zip("preset.json", apk.length() > 100 ? "v2" : "v1")));
        KFile file = new KFile.Builder("kfile://" + AUTHORITY + "/widgets/pack.kwgt/preset.json").build();
        KFileCache cache = KFileCache.getInstance(context);
        // The first getFile fetches the entry from the provider and returns the cached file
        // holding "v1".
        assertEquals("v1", read(cache.getFile(context, file, true)));
        // Right after the fetch, the cached file counts as current for the APK it was fetched
        // under.
        assertFalse(cache.isExpired(context, file));

        // The pack is updated: a larger APK
        Files.write(apk.toPath(), new byte[200]);
        assertTrue(cache.isExpired(context, file));
        // Because the file is expired, getFile fetches again and now gets "v2", and isExpired is
        // false again for the new size.
        assertEquals("v2", read(cache.getFile(context, file, true)));
        assertFalse(cache.isExpired(context, file));
    }

    /**
     * A fetch that fails (the pack has no such file yet) is not tried again before its retry time
     * of two seconds, even once the file is there; after it the fetch goes through.
     */
    @Test
    public void failedFetchWaitsForItsRetryTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "pack.apk");
        // An array so the supplier lambda sees the change: false serves an archive holding only
        // other.json, and true serves late.json instead.
        boolean[] published = {false};
        installPack(context, apk, () -> new ByteArrayInputStream(zip(published[0] ? "late.json" : "other.json", "late")));
        KFile file = new KFile.Builder("kfile://" + AUTHORITY + "/widgets/pack.kwgt/late.json").build();
        KFileCache cache = KFileCache.getInstance(context);

        // The archive has no late.json yet, so the fetch fails and getFile returns null.
        assertNull(cache.getFile(context, file, true));
        published[0] = true;
        // The file exists now, but canFetch is false inside the retry window, and getFile still
        // returns null.
        assertFalse(cache.canFetch(file));
        assertNull(cache.getFile(context, file, true));

        // 2100 ms passes the two-second retry time with 100 ms to spare, which makes this test
        // take more than two seconds.
        Thread.sleep(2100);
        assertTrue(cache.canFetch(file));
        // Once the retry time has passed, the fetch reaches the archive that now holds late.json.
        assertEquals("late", read(cache.getFile(context, file, true)));
    }
}
