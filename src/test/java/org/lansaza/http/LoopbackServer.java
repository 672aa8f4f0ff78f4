/*
 * Starts a MockWebServer and installs an interceptor in HttpClients that rewrites every outgoing
 * request to plain http on this server's host and port, keeping its path and query. The dispatcher
 * walks the registered prefixes in the order on() added them and answers with the first one that
 * starts the request path, or with 404. Tests register answers with on(), read what arrived with
 * next() and requestCount(), and must close() the server so the interceptor is removed and the
 * server stops.
 */
package org.lansaza.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local server that answers every call of the app's HTTP clients: the clients' test
 * interceptor sends each request, whatever its host, to this server, which answers it by the
 * first path prefix given with {@link #on}; 404 for any other path.
 */
public final class LoopbackServer implements AutoCloseable {

    private final MockWebServer server = new MockWebServer();
    /**
     * LinkedHashMap keeps insertion order, so a broader prefix added first wins over a narrower
     * one added later; putting a prefix again replaces its answer but keeps its first position.
     */
    private final Map<String, Function<RecordedRequest, MockResponse>> answers = new LinkedHashMap<>();

    public LoopbackServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // With "/a" and then "/a/b" registered, for example, a request for /a/b/c is
                // answered by "/a".
                for (Map.Entry<String, Function<RecordedRequest, MockResponse>> e : answers.entrySet()) {
                    if (request.getPath().startsWith(e.getKey())) {
                        return e.getValue().apply(request);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Host and port are read from the started server; the scheme is forced to http because
        // this server is not set up for TLS.
        HttpClients.setTestInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
    }

    /** Answers the paths that start with prefix with the given response. */
    public LoopbackServer on(String prefix, Function<RecordedRequest, MockResponse> answer) {
        answers.put(prefix, answer);
        return this;
    }

    /** Answers the paths that start with prefix with status 200 and the body. */
    public LoopbackServer on(String prefix, String body) {
        // MockResponse defaults to status 200, so only the body is set, and the request is
        // ignored.
        return on(prefix, r -> new MockResponse().setBody(body));
    }

    /** Returns the next request the server got. */
    public RecordedRequest next() throws InterruptedException {
        // takeRequest blocks until a request arrives, so calling next more times than requests
        // were made hangs the test.
        return server.takeRequest();
    }

    /** Returns how many requests the server got. */
    public int requestCount() {
        return server.getRequestCount();
    }

    @Override
    public void close() throws IOException {
        // The interceptor is removed before the server shuts down, so clients are no longer sent
        // to a closed port.
        HttpClients.setTestInterceptor(null);
        server.shutdown();
    }
}
