/*
 * Serves a batch passively: it publishes each entry's path and lets peers fetch the data with GET
 * or deliver it with PUT. Every instance shares one static ServerSocket and accept thread, counted
 * by activeSessions, and pathRegistry maps request paths to the instance that owns them. Each
 * accepted socket gets its own thread, where one HttpService request runs a RequestHandler that
 * finds the owning instance and the matching entry, streams the data and records the URL in
 * completedUrls. runTasks registers the paths, starts or joins the shared server, polls until
 * every entry is done or peers go quiet, then cancels and releases its share.
 */
package com.lanlazo.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lanlazo.net.task.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class LocalHttpServer extends BatchTransfer {
    /**
     * serverSocket, serverThread and activeSessions change together under the class lock, in
     * runTasks and in the static synchronized releaseServer.
     */
    private static ServerSocket serverSocket;
    private static Thread serverThread;
    private static int activeSessions = 0;
    private static List<Thread> serverThreads = new ArrayList<>();
    private static int port;
    /**
     * Keys are the path plus "?query" taken from each entry's URL; a session that registers an
     * existing path replaces the earlier owner.
     */
    private static ConcurrentHashMap<String, LocalHttpServer> pathRegistry = new ConcurrentHashMap<>();

    /**
     * Connections this session is serving right now; cancel closes them, and hasPendingPeers
     * counts any of them as activity.
     */
    List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    /**
     * URL of each transfer that finished or failed; runTasks stops waiting when its size equals
     * the number of entries.
     */
    List<URL> completedUrls = Collections.synchronizedList(new ArrayList<URL>());

    /**
     * Set when a handler matches an entry; it stays 0 until then, so hasPendingPeers cannot count
     * a session that no peer has reached yet as recently active.
     */
    private long lastActiveTime;

    /**
     * Returns the first port in a fixed list of candidates that can be bound, and caches it in the
     * static port so later calls skip the probe. If none of them bind, port stays 0, and runTasks
     * then opens new ServerSocket(0), which takes any free port.
     */
    public static int findFreePort() {
        if (port == 0) {
            for (int port : new int[]{8080, 8000, 8888, 8668, 3882}) {
                try {
                    (new ServerSocket(port)).close();
                    LocalHttpServer.port = port;
                    break;
                } catch (IOException e) {
                    // port in use, try the next one
                }
            }
        }
        return port;
    }

    static void acceptConnections() throws IOException {
        // Runs on serverThread as long as serverSocket is set. accept gives up after the 10 s
        // timeout set in runTasks, and that SocketTimeoutException, an InterruptedIOException,
        // just loops to check serverSocket again. Closing the socket in releaseServer raises
        // SocketException, which ends the loop.
        while (serverSocket != null) {
            try {
                final Socket socket = serverSocket.accept();
                socket.setSoTimeout(10000);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Builds a new processor, registry and handler for each connection, so
                            // each RequestHandler keeps its own socket and the session it
                            // resolves.
                            BasicHttpProcessor httpproc = new BasicHttpProcessor();
                            httpproc.addInterceptor(new ResponseDate());
                            httpproc.addInterceptor(new ResponseServer());
                            httpproc.addInterceptor(new ResponseContent());
                            httpproc.addInterceptor(new ResponseConnControl());

                            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
                            RequestHandler handler = new RequestHandler(socket);
                            // "*" sends every path to the one handler, which does its own lookup
                            // in pathRegistry.
                            registry.register("*", handler);

                            HttpService service = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
                            service.setHandlerResolver(registry);
                            HttpParams parameters = new BasicHttpParams();
                            parameters
                                    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000) // SOCKET_OPERATION_TIMEOUT
                                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, false);

                            try {
                                DefaultHttpServerConnection connection = new DefaultHttpServerConnection();
                                connection.bind(socket, parameters);

                                HttpContext context = new BasicHttpContext(null);

                                try {
                                    // Handles exactly one request, then closes the socket even if
                                    // the client asked for keep-alive.
                                    service.handleRequest(connection, context);
                                } catch (HttpException e) {
                                    throw new IOException(e.getMessage());
                                } finally {
                                    socket.close();
                                }
                            } finally {
                                // server is still null when the request was rejected before a
                                // session was found; otherwise the socket leaves that session's
                                // active list, which hasPendingPeers and the wait in runTasks rely
                                // on.
                                if (handler.server != null) {
                                    handler.server.sockets.remove(socket);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                serverThreads.add(thread);
                thread.start();
            } catch (InterruptedIOException e) {
                // iterate again
            } catch (SocketException e) {
                break;
            }
        }
    }

    /**
     * Resolves one request to a session and an entry, then sends data from the entry's Uri for GET
     * or writes the request body into it for PUT.
     */
    static final class RequestHandler implements HttpRequestHandler {
        private Socket socket;
        LocalHttpServer server;

        private RequestHandler(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
            // Only GET (a peer downloading) and PUT (a peer uploading) are accepted; anything else
            // throws, and the connection thread prints the IOException.
            String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
            if (!method.equals("GET") && !method.equals("PUT")) {
                throw new IOException(method + " method not supported");
            }

            // The raw request URI, path plus query, is the lookup key, matching how runTasks built
            // the keys.
            final String path = request.getRequestLine().getUri();
            server = pathRegistry.get(path);
            if (server == null) {
                Log.e(getClass().getName(), "Not Found (No http): " + path);
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                return;
            }
            // Removing the key lets each registered path be claimed by one request only; a repeat
            // of the same path gets 404 from the lookup above.
            pathRegistry.remove(path);

            Entry target = null;

            synchronized (server.entries) {
                // Rebuilds each entry's path and query the same way and skips URLs already in
                // completedUrls, so among entries sharing a path the first unfinished one is
                // served.
                for (Entry e : server.entries) {
                    String requestFile = e.url.getPath();
                    if (e.url.getQuery() != null) {
                        requestFile += "?" + e.url.getQuery();
                    }
                    if (requestFile.equals(path)) {
                        if (server.completedUrls.indexOf(e.url) == -1) {
                            target = e;
                            break;
                        }
                    }
                }
            }

            if (target == null) {
                Log.e(getClass().getName(), "Not Found: " + path);
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                return;
            }

            // Registering the socket lets cancel close it mid-transfer and keeps the session
            // counted as busy while data flows.
            server.sockets.add(socket);
            server.lastActiveTime = System.currentTimeMillis();

            if (method.equals("GET")) {
                final Uri localUri = target.uri;
                final long endPos = target.end;
                final long modifiedTime = target.modifiedTime;
                final URL url = target.url;
                final long startPos;

                // A Range header such as "bytes=1000-" gives startPos 1000. Any end bound in it is
                // ignored and the entry's own end is always used, and without the header the data
                // is sent from 0.
                long tmpStart = 0;
                Header rangeHeader = request.getLastHeader("Range");
                if (rangeHeader != null) {
                    Pattern rangePattern = Pattern.compile("bytes=(\\d+)-(\\d*)");
                    Matcher rangeMatcher = rangePattern.matcher(rangeHeader.getValue());
                    if (rangeMatcher.find()) {
                        tmpStart = Long.parseLong(rangeMatcher.group(1));
                    }
                }
                startPos = tmpStart;

                // HttpCore calls the producer when it writes the response, after handle has
                // returned. A copy error cancels the whole session, and success or failure both
                // mark the URL completed.
                EntityTemplate body = new EntityTemplate(new ContentProducer() {
                    @Override
                    public void writeTo(final OutputStream outStream) {
                        try {
                            server.copyUriToStream(localUri, startPos, endPos, url, outStream);
                        } catch (IOException e) {
                            server.cancel();
                        } finally {
                            server.completedUrls.add(url);
                        }
                    }
                });

                response.setEntity(body);
                if (startPos > 0) {
                    response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
                    // For example startPos 1000 and end 5000 give "bytes 1000-5000/5000", the same
                    // form HttpTransferTask sends with its uploads.
                    response.setHeader("Content-Range", String.format("bytes %d-%d/%d", startPos, endPos, endPos));
                } else {
                    response.setStatusCode(HttpStatus.SC_OK);
                }
                // The entry's modifiedTime is scaled by 1000 before formatting, as in
                // HttpTransferTask.upload.
                response.setHeader("Last-Modified", formatHttpDate(modifiedTime * 1000L));
            } else if (method.equals("PUT")) {
                final URL url = target.url;
                final Uri uri = target.uri;
                final long offset;

                // A PUT without a body never reaches the copy below, so its URL is not added to
                // completedUrls.
                if (request instanceof HttpEntityEnclosingRequest) {

                    long tmpStart = 0;
                    // Content-Range such as "bytes 1000-4999/5000" gives offset 1000, where
                    // writing into the local file starts; without the header writing starts at 0.
                    Header rangeHeader = request.getLastHeader("Content-Range");
                    if (rangeHeader != null) {
                        Pattern rangePattern = Pattern.compile("bytes (\\d+)-(\\d*).*");
                        Matcher rangeMatcher = rangePattern.matcher(rangeHeader.getValue());
                        if (rangeMatcher.find()) {
                            tmpStart = Long.parseLong(rangeMatcher.group(1));
                        }
                    }
                    offset = tmpStart;

                    HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                    InputStream inputStream = entity.getContent();
                    try {
                        // Passes -1 because no expected length is taken from the request; unlike
                        // GET, this copy runs inside handle, on the connection thread.
                        server.copyStreamToUri(url, inputStream, uri, offset, -1);
                    } catch (IOException e) {
                        server.cancel();
                    } finally {
                        server.completedUrls.add(url);
                    }

                    long lastModified = 0;

                    // A missing header leaves lastModified at 0, which skips setting the time.
                    Header lastModifiedHeader = request.getFirstHeader("Last-Modified");
                    if (lastModifiedHeader != null) {
                        lastModified = parseHttpDate(lastModifiedHeader.getValue());
                    }

                    if (uri != null && lastModified > 0 && !FileUtils.setLastModified(server.context, uri, lastModified)) {
                        Log.e(getClass().getName(), "set modified time error: " + uri.toString());
                    }
                }
            }
        }
    }

    public LocalHttpServer(Context context) {
        super(context);
    }

    /**
     * The last session to leave closes the shared socket, which makes acceptConnections exit, then
     * waits for the accept thread to end. All of this runs under the class lock, so no new session
     * can start a server halfway through.
     */
    private static synchronized void releaseServer() {
        if (--activeSessions == 0) {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                    serverSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                serverThread.join();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits up to limit seconds, 15 plus one per 200 entries (1000 entries give 20), for signs
     * that the batch is still alive. Returns true at once when every entry is done, a connection
     * is open, or an entry was matched within the last limit seconds. Otherwise it sleeps a second
     * and checks again, and returns false when the limit runs out or the session is cancelled.
     */
    private boolean hasPendingPeers() {
        int limit = 15 + entries.size() / 200;
        for (int second = 0; second < limit && !cancelled.get(); second++) {
            if (completedUrls.size() == entries.size()) {
                return true;
            }
            if (sockets.size() > 0) {
                return true;
            }
            if (System.currentTimeMillis() - lastActiveTime < limit * 1000) {
                return true;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Closing the sockets makes copies running in handler threads fail. Holding the list's own
     * lock keeps handlers from adding or removing sockets during the loop.
     */
    @Override
    public final void cancel() {
        super.cancel();

        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected final void runTasks(int threadCount) throws IOException {
        // Drops results from this instance's previous batch before its paths are published again.
        completedUrls.clear();

        // Paths are registered before the server may start, so a peer that connects at once can
        // already be matched.
        for (Entry entry : entries) {
            String requestFile = entry.url.getPath();
            if (entry.url.getQuery() != null) {
                requestFile += "?" + entry.url.getQuery();
            }
            pathRegistry.put(requestFile, this);
        }

        // a failed bind skips counting this session, and so its release, but still waits below
        boolean counted = false;
        // The label lets a failed bind leave the synchronized block with break.
        startServer:
        synchronized (LocalHttpServer.class) {
            if (serverSocket == null) {
                int port = findFreePort();

                try {
                    serverSocket = new ServerSocket(port);
                    serverSocket.setReuseAddress(true);
                    // The 10 s accept timeout wakes acceptConnections often enough to notice the
                    // socket being cleared.
                    serverSocket.setSoTimeout(10000);
                } catch (IOException e) {
                    e.printStackTrace();
                    break startServer;
                }

                serverThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            acceptConnections();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

                serverThread.start();
            }
            activeSessions++;
            counted = true;
        }

        try {
            // Polls every 500 ms for at most 36000 rounds, about five hours of sleeping plus any
            // time spent inside hasPendingPeers.
            for (int second = 0; second < 10 * 60 * 60; second++) {
                // Only checked when no connection is open; for example, with fewer than 200
                // entries and no peer for 15 s, the session fails with "Passive wait timeout".
                if (sockets.size() == 0 && !hasPendingPeers()) {
                    throw new IOException("Passive wait timeout");
                }
                if (completedUrls.size() == entries.size()) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A handler that hit a copy error has already called cancel, so that failure ends up
            // here as "Closed session" even when every URL got marked completed.
            if (cancelled.get()) {
                throw new IOException("Closed session");
            }
        } finally {
            // Closes any peer sockets still open on every exit, and gives back this session's
            // share of the server only if runTasks counted it.
            cancel();
            if (counted) {
                releaseServer();
            }
        }
    }
}
