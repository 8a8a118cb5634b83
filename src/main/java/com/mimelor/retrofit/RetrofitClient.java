/*
 * Owns the shared OkHttp client and ApiService, and tracks the in-flight calls by tag. HttpRequest
 * fetches the single instance through getInstance, registers each call with addCall before sending
 * it, and calls removeCall when it completes. cancel and cancelAll stop calls from any thread. The
 * bookkeeping methods share the instance lock, and the static instance is guarded by the class
 * lock.
 */
package com.mimelor.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mimelor.listenxiaoyustory.okhttp.HttpLogInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Holds the one Retrofit instance that every HttpRequest goes through, and the in-flight calls
 * by tag so that a screen can cancel its own requests. Set up once with {@link Builder} from the
 * Application; callbacks are delivered on the main thread.
 */
public class RetrofitClient {

    /**
     * Replaced by every Builder.build; requests started earlier keep the client they were sent
     * with.
     */
    private static RetrofitClient sInstance = null;

    private final OkHttpClient mOkHttpClient;
    private final ApiService mApiService;
    /**
     * Calls still running, by the tag they were built with. Untagged calls are not kept here;
     * only {@link #cancelAll()} reaches them.
     */
    private final Map<String, List<Call<?>>> mTagCalls = new HashMap<>();

    private RetrofitClient(OkHttpClient client, String baseUrl) {
        mOkHttpClient = client;
        // Retrofit hands every callback to this executor, which posts it to the main looper; that
        // is why listeners always run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .callbackExecutor(mainExecutor)
                .build();
        mApiService = retrofit.create(ApiService.class);
    }

    /**
     * The client built by {@link Builder#build()}. Before that a plain client is made, so a
     * request never finds no client.
     */
    public static synchronized RetrofitClient getInstance() {
        if (sInstance == null) {
            // The base URL only satisfies Retrofit's builder, since every ApiService method takes
            // a full @Url.
            sInstance = new RetrofitClient(new OkHttpClient(), "http://localhost/");
        }
        return sInstance;
    }

    ApiService getApiService() {
        return mApiService;
    }

    /**
     * Untagged calls are ignored here, which matches removeCall ignoring them.
     */
    synchronized void addCall(String tag, Call<?> call) {
        if (tag == null) {
            return;
        }
        List<Call<?>> calls = mTagCalls.get(tag);
        if (calls == null) {
            calls = new ArrayList<>();
            mTagCalls.put(tag, calls);
        }
        calls.add(call);
    }

    synchronized void removeCall(String tag, Call<?> call) {
        if (tag == null) {
            return;
        }
        List<Call<?>> calls = mTagCalls.get(tag);
        if (calls != null) {
            calls.remove(call);
            // An emptied list is removed, so tags with no running calls do not stay in the map.
            if (calls.isEmpty()) {
                mTagCalls.remove(tag);
            }
        }
    }

    /**
     * Cancels every running request built with this tag. Their listeners are not called.
     */
    public synchronized void cancel(String tag) {
        // The list is taken out of the map before cancelling, so the removeCall that each
        // cancelled call later makes finds nothing left to remove.
        List<Call<?>> calls = mTagCalls.remove(tag);
        if (calls != null) {
            for (Call<?> call : calls) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels every running request, tagged or not. Their listeners are not called.
     */
    public synchronized void cancelAll() {
        for (List<Call<?>> calls : mTagCalls.values()) {
            for (Call<?> call : calls) {
                call.cancel();
            }
        }
        mTagCalls.clear();
        // Cancelling through the OkHttp dispatcher also reaches untagged calls, which are not in
        // the map.
        mOkHttpClient.dispatcher().cancelAll();
    }

    /**
     * One-time set-up, normally from Application.onCreate.
     */
    public static class Builder {
        private boolean mAddLog = false;
        private String mBaseUrl = "http://localhost/";

        /**
         * @param context the application context; the client keeps nothing of it
         */
        public Builder(Context context) {
        }

        /**
         * Whether every request and response is logged in full through HttpLogInterceptor.
         */
        public Builder addLog(boolean addLog) {
            mAddLog = addLog;
            return this;
        }

        /**
         * Retrofit needs a base URL, but requests always carry a whole URL, so it is never used.
         */
        public Builder baseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        /**
         * Builds the client on a plain OkHttpClient (the system proxy settings apply) and makes it
         * the one {@link #getInstance()} returns.
         */
        public RetrofitClient build() {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Logging is off by default and must be enabled before build().
            if (mAddLog) {
                HttpLogInterceptor logInterceptor = new HttpLogInterceptor();
                logInterceptor.setLevel(HttpLogInterceptor.Level.BODY);
                clientBuilder.addInterceptor(logInterceptor);
            }
            RetrofitClient client = new RetrofitClient(clientBuilder.build(), mBaseUrl);
            // Uses the same class lock as the static synchronized getInstance, so a concurrent
            // getInstance sees either the old or the new client and never a half-set field.
            synchronized (RetrofitClient.class) {
                sInstance = client;
            }
            return client;
        }
    }
}
