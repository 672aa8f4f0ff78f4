/*
 * Builds requests through RequestManager's builders and reads them with getContent against a
 * MockWebServer whose queued responses are used up in request order. The first test repeats the
 * same requests after the server is shut down, so matching answers can only come from the content
 * cache. The second test checks that a 500 stays as an error entry, which needsRefresh and loadAll
 * then download again. Each builder gets a URL with a query such as ?filter=txt, and withUri gives
 * the plain address.
 */
package org.lansaza.lib.content.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RequestManager's requests, built as the web-get formula and the bitmap modules build them, fetch
 * a page's text, a JSON value and a bitmap from a loopback server, and the next requests for the
 * same keys are served from the content cache without asking the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    // A 4x2 red PNG
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAYAAAB/qH1jAAAAEklEQVR4nGP4z8DwHxkzoAsAAA8hD/EEN8afAAAAAElFTkSuQmCC";

    /**
     * A web text request as the web-get formula builds it; with filter=txt the page's HTML becomes
     * its text, so the test page gives "Hello web".
     */
    private static String text(Context context, String url) {
        return RequestManager.newWebTextRequest(url + "?filter=txt").withUri(url)
                .build(context).getContent(context);
    }

    /**
     * A JSON request whose path .a.b picks the nested value, so {"a":{"b":42}} gives the string
     * "42".
     */
    private static String json(Context context, String url) {
        return RequestManager.newJsonRequest(url + "?query=.a.b").withUri(url).withJsonPath(".a.b")
                .build(context).getContent(context);
    }

    /**
     * A bitmap request built from the image URL alone.
     */
    private static Bitmap bitmap(Context context, String url) {
        return RequestManager.bitmapBuilder(url).withUri(url).build(context).getContent(context);
    }

    @Test
    public void fetchesTextJsonAndBitmapThenServesThemFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // Responses are queued, so the three requests must be made in this order: page, JSON, PNG.
        server.enqueue(new MockResponse().setBody("<html><body><p>Hello <b>web</b></p></body></html>"));
        server.enqueue(new MockResponse().setBody("{\"a\":{\"b\":42}}"));
        // The Base64 text is decoded into raw bytes for the body.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Base64.decode(PNG, Base64.DEFAULT))));
        server.start();
        String page = server.url("/page.html").toString();
        String api = server.url("/api.json").toString();
        String image = server.url("/image.png").toString();

        assertEquals("Hello web", text(context, page));
        assertEquals("42", json(context, api));
        Bitmap fetched = bitmap(context, image);
        assertNotNull(fetched);
        // Exactly one request per fetch.
        assertEquals(3, server.getRequestCount());
        // After shutdown no request can be answered, so the equal results below come from the
        // cache.
        server.shutdown();

        assertEquals("Hello web", text(context, page));
        assertEquals("42", json(context, api));
        assertEquals(fetched, bitmap(context, image));
    }

    /**
     * A failed download leaves an entry without text that holds the error, and its request still
     * asks for a reload; the content updater's bulk load (needsRefresh, then loadAll) downloads the
     * source again, and the next request reads the new text from it.
     */
    @Test
    public void failedFetchIsKeptWithItsErrorUntilTheBulkLoadFetchesItAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // The first download gets a 500; the second queued response is what the bulk load
        // receives.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<p>Back</p>"));
        server.start();
        String page = server.url("/down.html").toString();
        List<Exception> errors = new ArrayList<>();

        // withListener collects download errors, so the failure shows up both as null content and
        // as one entry in errors.
        HtmlRequest failed = RequestManager.newWebTextRequest(page + "?filter=txt").withUri(page)
                .withListener(errors::add).build(context);
        assertNull(failed.getContent(context));
        assertEquals(1, errors.size());
        // The cache entry is kept, with the error recorded in it.
        assertNotNull(failed.getCache(context).getError());

        // The failed entry makes needsRefresh true, and the requests loadAll returns include this
        // one.
        assertTrue(RequestManager.needsRefresh(context));
        assertTrue(Arrays.asList(RequestManager.loadAll(context, null)).contains(failed));
        // Two requests in all: the one that failed and the bulk reload.
        assertEquals(2, server.getRequestCount());
        // The server is shut down first, so the "Back" read next comes from the entry the bulk
        // load filled, with its tags stripped by filter=txt.
        server.shutdown();
        assertEquals("Back", text(context, page));
    }
}
