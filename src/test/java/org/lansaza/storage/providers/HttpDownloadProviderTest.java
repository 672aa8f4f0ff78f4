/*
 * Checks that a CacheEntry whose download failed downloads again on the next open, against a
 * MockWebServer holding two queued answers: a 404, then a body. openStream is a suspend function
 * reached by reflection and run in runBlocking. Its answer may come wrapped in kotlin.Result and
 * is unwrapped, so the test sees either an InputStream or the failure.
 */
package org.lansaza.storage.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.storage.CacheEntry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A download that the server refuses fails, and the next open of the same url downloads it anew
 * (an OkHttp call runs only once, so the failed one must not be reused).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadProviderTest {

    /** CacheEntry.openStream, whose Kotlin name Java cannot write: the stream, or the failure. */
    private static Object openStream(Context context, CacheEntry entry) throws Exception {
        // Found by its JVM name as given, with the Continuation that a suspend function takes as
        // its last parameter.
        Method open = CacheEntry.class.getMethod("openStream-gIAlu-s", Context.class, Continuation.class);
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> {
            try {
                return open.invoke(entry, context, cont);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are rethrown unchecked, because the lambda cannot throw
                // checked exceptions.
                throw new IllegalStateException(e);
            }
        });
        // A boxed Result is unwrapped through unbox-impl to its raw value, the stream on success
        // or the failure holder; any other value is returned as it is.
        return result instanceof Result ? Result.class.getMethod("unbox-impl").invoke(result) : result;
    }

    @Test
    public void failedDownloadIsDownloadedAgainOnTheNextOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // Answers are served in order: the first request gets 404, the second the body "font".
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("font"));
        server.start();
        CacheEntry entry = new CacheEntry(Uri.parse(server.url("/fonts/a.ttf").toString()));

        // The first open meets the 404, so its result is not a stream.
        assertFalse(openStream(context, entry) instanceof InputStream);
        Object second = openStream(context, entry);
        assertTrue(String.valueOf(second), second instanceof InputStream);
        try (InputStream stream = (InputStream) second) {
            assertEquals("font", new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Two requests show that the second open made a new call instead of reusing the failed
        // one.
        assertEquals(2, server.getRequestCount());
        server.shutdown();
    }
}
