/*
 * Performs one HTTP transfer per call through a shared OkHttp client that does not follow
 * redirects. upload sends a PUT whose body is streamed from the local Uri between startPos and
 * endPos. download sends a GET, with a Range header when resuming, writes the body into the Uri
 * starting where the server says, then applies the Last-Modified time. Both go through
 * executeWithRetry, which stores each new Call in a field so cancel can abort the request in
 * flight.
 */
package com.lanlazo.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lanlazo.net.task.util.FileUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RouteException;
import okio.BufferedSink;

public final class HttpTransferTask extends AbstractTransfer {
    /**
     * A connect timeout of 0 means no connect timeout in OkHttp; redirects come back as responses
     * so download can report the Location.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(0, TimeUnit.SECONDS)
            .followRedirects(false)
            .build();
    private Call call;

    public HttpTransferTask(Context context) {
        super(context);
    }

    @Override
    public final void upload(final Uri localUri, final long startPos, final long endPos, final long modifiedtime, final URL url) throws HttpResponseException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", "paprika/1.0");
        if (modifiedtime > 0) {
            // modifiedtime is scaled by 1000 before formatting, the same scaling LocalHttpServer
            // applies to an entry's modifiedTime.
            builder.header("Last-Modified", formatHttpDate(modifiedtime * 1000L));
        }
        if (startPos > 0) {
            try {
                // Only sent when resuming past byte 0; the total field repeats endPos, so startPos
                // 100 and endPos 500 send "bytes 100-500/500".
                builder.header("Content-Range", String.format(Locale.ENGLISH, "bytes %d-%d/%d", startPos, endPos, endPos));
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        MediaType mediaType = MediaType.parse("application/octet-stream");
        builder.put(new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // For example startPos 100 and endPos 500 declare a 400-byte body.
                return endPos - startPos;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // OkHttp calls this while executing the request, so read errors from the local
                // file surface from call.execute in executeWithRetry.
                copyUriToStream(localUri, startPos, endPos, url, sink.outputStream());
            }
        });

        Response response = null;

        try {
            response = executeWithRetry(builder);
            if (!response.isSuccessful()) {
                // Any non-2xx status becomes an HttpResponseException carrying the code.
                throw new HttpResponseException(response.code());
            }
        } catch (IOException e) {
            // I/O errors pass through undeclared
            throw rethrow(e);
        } finally {
            if (response != null) {
                // Closes the body on failure statuses too, so the connection is released on every
                // path that got a response.
                response.body().close();
            }
        }
    }

    @Override
    public final void download(URL url, Uri uri, long offset) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", "paprika/1.0");
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }

        Response response = executeWithRetry(builder);
        if (response == null) {
            throw new IOException("response is null.");
        }

        // A redirect that has a Location header is reported as an HttpResponseException carrying
        // the target URL; a redirect without one falls through to the success check below.
        if (response.isRedirect()) {
            String location = response.header("Location");
            if (location != null) {
                response.close();
                throw new HttpResponseException(response.code(), new URL(location));
            }
        }
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpResponseException(response.code());
        }

        // When the server honours the Range, Content-Range gives the actual first byte and writing
        // starts there instead of at the requested offset; for example "bytes 1000-1999/2000"
        // gives start 1000. A plain 200 reply without the header keeps start at 0.
        String contentRange = response.header("Content-Range");
        long start = 0;
        if (contentRange != null) {
            Pattern contentRangePattern = Pattern.compile("bytes (\\d+)-(\\d*).*");
            Matcher contentRangeMatcher = contentRangePattern.matcher(contentRange);
            if (contentRangeMatcher.find()) {
                try {
                    start = Long.parseLong(contentRangeMatcher.group(1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        long expectedSize = -1;

        ResponseBody responseBody = response.body();

        long contentLength = responseBody.contentLength();
        // A length of 0 or -1 (unknown) leaves expectedSize at -1, which turns the size check off.
        if (contentLength > 0) {
            expectedSize = start + contentLength;
        }

        try {
            long writtenSize = copyStreamToUri(url, responseBody.byteStream(), uri, start, contentLength);
            // For example start 1000 and contentLength 1000 expect 2000 in total, so a copy that
            // stops at 1500 bytes written throws.
            if (expectedSize != -1 && expectedSize != start + writtenSize) {
                throw new IOException("Wrong transfer size.");
            }
        }
        finally {
            responseBody.close();
        }

        String lastModified = response.header("Last-Modified");
        if (lastModified != null) {
            long modifiedTime = parseHttpDate(lastModified);
            // Failing to set the time is only logged; the download still counts as done.
            if (uri != null && modifiedTime > 0 && !FileUtils.setLastModified(context, uri, modifiedTime)) {
                Log.e(getClass().getName(), "set modified time error: " + uri.getPath());
            }
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        // call refers only to the latest attempt; the inherited cancelled flag also stops
        // executeWithRetry before its next attempt.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Makes at most 19 attempts while not cancelled. Connect failures, socket timeouts, route
     * errors and 404 replies are retried, and any other response is returned at once. Waits 200 ms
     * after each of the first four attempts and 1 s after later ones. Once 10 s have passed since
     * the first attempt it throws ConnectException. If the attempts run out, the last 404 response
     * is returned, or ConnectException is thrown when none arrived.
     */
    private Response executeWithRetry(Request.Builder builder) throws IOException {
        Response response = null;

        long startTick = System.currentTimeMillis();
        for (int retry = 1; retry < 20 && !cancelled.get(); retry++) {
            try {
                call = client.newCall(builder.build());

                try {
                    Response next = call.execute();
                    // Keeps only the newest response, closing an earlier 404 so its connection is
                    // not left open.
                    if (response != null) {
                        response.close();
                    }
                    response = next;

                    if (response.code() != 404) {
                        break;
                    }
                } catch (ConnectException | SocketTimeoutException | RouteException e) {
                    // Nothing to do
                }
            } catch (IOException e) {
                // Any other IOException ends the retries at once.
                throw e;
            } catch (RuntimeException e) {
                e.printStackTrace();
                // Runtime failures from OkHttp reach callers as IOException.
                throw new IOException(e.getMessage());
            }

            // Checked after every attempt, so slow connects can end the loop well before all 19
            // attempts are used.
            if (System.currentTimeMillis() - startTick >= 10000) {
                if (response != null) {
                    response.close();
                }
                throw new ConnectException("Active wait timeout");
            }

            try {
                if (retry < 5) {
                    Thread.sleep(200);
                } else {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupt is swallowed and the loop goes on to the next attempt.
                e.printStackTrace();
            }
        }

        if (response == null) {
            throw new ConnectException("Active max retries exceeded");
        }

        return response;
    }

    /**
     * Throws a checked exception without declaring it: the cast to T is erased at runtime, so
     * upload can pass on an IOException despite its narrower throws clause. The RuntimeException
     * return type only exists so callers can write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
