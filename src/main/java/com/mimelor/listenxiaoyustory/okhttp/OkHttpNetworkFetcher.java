/*
 * Plugs OkHttp into Fresco's image pipeline as its network fetcher. For each fetch it builds a GET
 * for the image URI with no-store cache control, registers a cancellation hook on the producer
 * context and enqueues the call. A successful response hands the body's byte stream and length to
 * Fresco's callback, which must read the stream before returning because the body is closed right
 * after. HTTP errors, exceptions and failures all end in fail, which tells a cancelled call apart
 * from a real failure.
 */
package com.mimelor.listenxiaoyustory.okhttp;

import android.os.Looper;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fresco network fetcher that downloads images with the given OkHttpClient, so its interceptors
 * (the log interceptor) and proxy settings apply to image loads. Fresco keeps its own caches, so
 * OkHttp is asked not to store the response.
 */
public class OkHttpNetworkFetcher extends BaseNetworkFetcher<FetchState> {

    private final OkHttpClient mOkHttpClient;
    /**
     * Cancelling closes the socket, which must not happen on the main thread.
     */
    private final Executor mCancellationExecutor;

    public OkHttpNetworkFetcher(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
        // Reuses the dispatcher's executor rather than creating threads of its own.
        mCancellationExecutor = okHttpClient.dispatcher().executorService();
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        // A plain FetchState is enough: nothing per fetch is kept beyond consumer and context.
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(FetchState fetchState, final NetworkFetcher.Callback callback) {
        // noStore keeps the response out of OkHttp's own cache.
        Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noStore().build())
                .url(fetchState.getUri().toString())
                .get()
                .build();
        final Call call = mOkHttpClient.newCall(request);
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // Off the main thread the call is cancelled directly; on it, the cancel is handed
                // to the executor.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    call.cancel();
                } else {
                    mCancellationExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            call.cancel();
                        }
                    });
                }
            }
        });
        // enqueue runs the call on the dispatcher's threads, and both callbacks below run there.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    // A non-2xx reply is reported as a failure whose message includes the
                    // response.
                    if (!response.isSuccessful()) {
                        fail(call, new IOException("Unexpected HTTP code " + response), callback);
                        return;
                    }
                    long contentLength = body.contentLength();
                    // Fresco takes an unknown length (-1 from OkHttp) as 0.
                    callback.onResponse(body.byteStream(), contentLength < 0 ? 0 : (int) contentLength);
                } catch (Exception e) {
                    // Catches exceptions thrown while Fresco's callback reads the stream, as well
                    // as those from reading the length.
                    fail(call, e, callback);
                } finally {
                    // Runs on every path, including the early return for a bad status, so the
                    // connection is always released.
                    body.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Also covers calls cancelled before any response; fail turns those into
                // onCancellation.
                fail(call, e, callback);
            }
        });
    }

    /**
     * A failure of a call that was cancelled is reported as a cancellation.
     */
    private static void fail(Call call, Exception e, NetworkFetcher.Callback callback) {
        // Checked on the call itself, so an IOException caused by cancel() is not reported as an
        // error.
        if (call.isCanceled()) {
            callback.onCancellation();
        } else {
            callback.onFailure(e);
        }
    }
}
