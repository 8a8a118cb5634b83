/*
 * Logs OkHttp traffic as it passes through the interceptor chain. intercept reads the level once
 * and passes straight through at NONE. Otherwise it logs the request line, then headers and a text
 * request body as the level allows. After proceeding it logs status, URL and elapsed time, then
 * headers and a text response body. The request body is copied into a scratch Buffer and the
 * response read from a clone of its buffered source, so neither the sent nor the returned body is
 * consumed.
 */
package com.mimelor.listenxiaoyustory.okhttp;

import com.common.commontool.util.LogU;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * OkHttp interceptor that logs each request and its response through LogU, in as much detail as
 * the {@link Level} asks for. Bodies are logged only when they are text (text/*, JSON, XML or a
 * url-encoded form); images and other binary bodies are left out.
 */
public class HttpLogInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * How much is logged.
     */
    public enum Level {
        /** Nothing. */
        NONE,
        /** Request line, response status and time. */
        BASIC,
        /** BASIC plus all headers. */
        HEADERS,
        /** HEADERS plus text bodies. */
        BODY
    }

    /**
     * volatile, so a level set from another thread is seen by the next intercept on any of
     * OkHttp's threads.
     */
    private volatile Level mLevel = Level.NONE;

    public void setLevel(Level level) {
        mLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied once, so a level change during a call cannot mix levels within one request's log.
        Level level = mLevel;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        LogU.d("--> " + request.method() + " " + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
            RequestBody requestBody = request.body();
            if (logBody && requestBody != null && isText(requestBody.contentType())) {
                Buffer buffer = new Buffer();
                // The body is written into a separate buffer for logging; the request itself goes
                // on unchanged.
                requestBody.writeTo(buffer);
                LogU.d(buffer.readString(charset(requestBody.contentType())));
            }
            LogU.d("--> END " + request.method());
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogU.d("<-- HTTP FAILED: " + e);
            // Rethrown after logging, so the caller sees the same failure.
            throw e;
        }
        // Integer division from nanoseconds: 2,500,000 ns logs as 2 ms.
        long tookMs = (System.nanoTime() - startNs) / 1000000L;
        // response.request() is the request that produced this response, so after redirects the
        // logged URL can differ from the one logged before.
        LogU.d("<-- " + response.code() + " " + response.message() + " " + response.request().url()
                + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
            ResponseBody responseBody = response.body();
            if (logBody && responseBody != null && isText(responseBody.contentType())) {
                // The whole body is buffered and a copy is read, so the caller still gets all of it.
                BufferedSource source = responseBody.source();
                // Long.MAX_VALUE asks for the whole body, so a text body is held fully in memory
                // before it is logged.
                source.request(Long.MAX_VALUE);
                LogU.d(source.buffer().clone().readString(charset(responseBody.contentType())));
            }
            LogU.d("<-- END HTTP");
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            LogU.d(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype();
        // Example: application/json; charset=utf-8 has subtype json and is logged; image/png and
        // multipart/form-data are not.
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.equals("x-www-form-urlencoded");
    }

    private static Charset charset(MediaType type) {
        // Uses the Content-Type's own charset when it names one, else UTF-8; text/plain;
        // charset=GBK decodes as GBK.
        return type == null ? UTF8 : type.charset(UTF8);
    }
}
