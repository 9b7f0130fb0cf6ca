// Replacement for the app's backend server: a small HTTP server on 127.0.0.1 that does the work of the v1/v2 APIs, the search index, the service API and the file host.
package com.evdavia.backend;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Start with {@link #start()} (idempotent; returns the base URL the app's settings point at), or
 * run {@link #main(String[])}. All its state lives in this process: accounts, the documents
 * associated with them, abuse reports and form answers, on top of the catalogue of catalogue.json.
 * Captured documents are written into the user's documents in the in-process Firestore, and the
 * "ND" events that the app writes there are applied.
 * <p>
 * The address is fixed: http://127.0.0.1:47311/ (res/values/settings_network.xml). Paths:
 * api/v1/... and api/v2/... (the REST APIs), search/documents/_search, service/abuse/,
 * files/&lt;code&gt;.pdf|.html|.zip|.mp4, covers/&lt;code&gt;.png, media/qrcodes/&lt;code&gt;.png and
 * webforms/&lt;code&gt;.html.
 * <p>
 * When a second class loader of the same process (a second Robolectric sandbox) starts it
 * again, the running server is kept and its requests go from then on to the state and Firestore
 * of the class loader that started it last (a start from the first one takes it back).
 */
public final class EvdaviaBackend {

    public static final int PORT = 47311;

    /** the HttpServer of this process, shared by every class loader through the system properties */
    private static final String SHARED_SERVER_KEY = EvdaviaBackend.class.getName() + ".server";

    /** the request handler of the class loader whose state the shared server serves now */
    private static final String SHARED_ROUTER_KEY = EvdaviaBackend.class.getName() + ".router";

    private static HttpServer server;
    private static Router router;
    private static BackendState state;

    private EvdaviaBackend() {
    }

    /**
     * Starts the server unless it already runs for this class loader.
     *
     * @return the base URL, "http://127.0.0.1:47311/"
     */
    public static synchronized String start() throws IOException {
        if (state == null) {
            state = new BackendState(baseUrl(), Catalogue.load());
            // in the app's process (with a main looper, where the Firestore replacement calls its listeners)
            if (Looper.getMainLooper() != null) ApiV2.listenToEventHub();
        }

        HttpServer httpServer;
        synchronized (System.getProperties()) {
            // Started here, and no other class loader has taken the server over since.
            if (server != null && System.getProperties().get(SHARED_ROUTER_KEY) == router) return baseUrl();
            Object shared = System.getProperties().get(SHARED_SERVER_KEY);
            if (shared instanceof HttpServer) {
                httpServer = (HttpServer) shared;
                httpServer.removeContext("/");
            } else {
                httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                httpServer.setExecutor(newExecutor());
                httpServer.start();
                System.getProperties().put(SHARED_SERVER_KEY, httpServer);
            }
            router = new Router();
            httpServer.createContext("/", router);
            System.getProperties().put(SHARED_ROUTER_KEY, router);
        }
        server = httpServer;
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT + "/";
    }

    /**
     * Forgets every account, association, report and answer, and reloads the catalogue.
     */
    public static synchronized void reset() {
        state = new BackendState(baseUrl(), Catalogue.load());
    }

    /**
     * Stops the server (for every class loader of the process).
     */
    public static synchronized void stop() {
        synchronized (System.getProperties()) {
            Object shared = System.getProperties().remove(SHARED_SERVER_KEY);
            System.getProperties().remove(SHARED_ROUTER_KEY);
            if (shared instanceof HttpServer) ((HttpServer) shared).stop(0);
        }
        server = null;
    }

    static synchronized BackendState state() {
        return state;
    }

    /**
     * Runs the server until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("Evdavia backend replacement listening on " + start());
        Thread.currentThread().join();
    }

    private static ExecutorService newExecutor() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "evdavia-backend-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private static final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange http) throws IOException {
            String path = http.getRequestURI().getPath();
            BackendState current = state();
            Exchange exchange = null;
            try {
                synchronized (current) {
                    if (path.startsWith("/api/v1/")) {
                        exchange = new Exchange(http, "/api/v1/");
                        ApiV1.handle(current, exchange);
                    } else if (path.startsWith("/api/v2/")) {
                        exchange = new Exchange(http, "/api/v2/");
                        ApiV2.handle(current, exchange);
                    } else if (path.startsWith("/search/")) {
                        exchange = new Exchange(http, "/search/");
                        SearchApi.handle(current, exchange);
                    } else if (path.startsWith("/service/")) {
                        exchange = new Exchange(http, "/service/");
                        ServiceApi.handle(current, exchange);
                    } else {
                        exchange = new Exchange(http, "/");
                        Files.handle(current, exchange);
                    }
                    if (!exchange.answered()) exchange.error(404, "no such resource: " + path);
                }
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                if (exchange != null && !exchange.answered()) exchange.error(500, String.valueOf(e));
            } finally {
                http.close();
            }
        }
    }
}
