/*
 * Describes one request built once through Builder and then sent by one of three methods, each
 * first validating the URL and then handing a Retrofit call to enqueue. enqueue registers the call
 * under the tag with RetrofitClient, so RetrofitClient.cancel can stop it, and removes it again
 * when it completes. Results arrive on the main thread through RetrofitClient's callback executor,
 * and exactly one listener method runs unless the call was cancelled. Status handling and body
 * conversion all happen in the single onResponse callback.
 */
package com.mimelor.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mimelor.retrofit.interfaces.Listener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * One request, built with {@link Builder}: a whole URL, an optional tag for
 * {@link RetrofitClient#cancel(String)} and optional string parameters. Sent with GET (parameters
 * added to the query), a url-encoded form POST, or a multipart POST with one file. Only HTTP 200
 * is a success; the body is handed over as a String, or parsed with Gson into the class asked
 * for, on the main thread.
 */
public class HttpRequest {

    /**
     * A null tag means the call is never registered, so only RetrofitClient.cancelAll can stop it.
     */
    private final String mTag;
    private final String mUrl;
    private final Map<String, String> mParams;

    private HttpRequest(Builder builder) {
        mTag = builder.mTag;
        mUrl = builder.mUrl;
        // The builder's map is shared rather than copied, so parameters added to that builder
        // after build() also reach this request.
        mParams = builder.mParams;
    }

    /**
     * GET of the URL; parameters, if any, are added to its query.
     */
    public <T> void get(Class<T> clazz, Listener<T> listener) {
        // A false result means checkUrl has already queued the onError call, so nothing else may
        // be reported.
        if (checkUrl(listener)) {
            enqueue(RetrofitClient.getInstance().getApiService().get(mUrl, mParams), clazz, listener);
        }
    }

    /**
     * POST of the parameters as an application/x-www-form-urlencoded body.
     */
    public <T> void postForm(Class<T> clazz, Listener<T> listener) {
        if (checkUrl(listener)) {
            enqueue(RetrofitClient.getInstance().getApiService().postForm(mUrl, mParams), clazz,
                    listener);
        }
    }

    /**
     * Multipart POST: each parameter as a text part, and the file as a part named key with the
     * file's own name and type image/*.
     */
    public <T> void uploadFile(String key, File file, Class<T> clazz, Listener<T> listener) {
        if (!checkUrl(listener)) {
            return;
        }
        Map<String, RequestBody> parts = new HashMap<>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // Every parameter becomes its own text/plain part, keyed by the parameter name.
            parts.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
        }
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(key, file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        enqueue(RetrofitClient.getInstance().getApiService().uploadFile(mUrl, parts, filePart), clazz,
                listener);
    }

    /**
     * The URL is used as it is, never resolved against the base URL, so anything that is not a
     * whole http or https URL goes straight to onError (still on the main thread, after return).
     */
    private boolean checkUrl(final Listener<?> listener) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, such
        // as a bare path.
        if (mUrl == null || HttpUrl.parse(mUrl) == null) {
            final String url = mUrl;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new IllegalArgumentException("not a whole http(s) url: " + url));
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Registers the call before enqueueing it, so a cancel(tag) made right after the send method
     * returns already finds it.
     */
    private <T> void enqueue(Call<ResponseBody> call, final Class<T> clazz, final Listener<T> listener) {
        final RetrofitClient client = RetrofitClient.getInstance();
        client.addCall(mTag, call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The call is unregistered first on every outcome, so the tag lists never keep
                // finished calls.
                client.removeCall(mTag, call);
                // A call cancelled after its response had arrived, but before this callback ran,
                // is dropped without a listener call.
                if (call.isCanceled()) {
                    return;
                }
                // Any status other than exactly 200 is an error, including other 2xx codes such as
                // 201 or 204.
                if (response.code() != 200) {
                    listener.onError(new HttpException(response));
                    return;
                }
                T result;
                try {
                    ResponseBody body = response.body();
                    // A missing body is treated as empty text: a String request then gets "", and
                    // Gson returns null for empty input, so onSuccess receives null.
                    String text = body == null ? "" : body.string();
                    result = clazz == String.class ? clazz.cast(text) : new Gson().fromJson(text, clazz);
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown by the listener
                // itself is never reported to it as onError.
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                client.removeCall(mTag, call);
                if (!call.isCanceled()) {
                    listener.onError(t);
                }
            }
        });
    }

    /**
     * Collects tag, URL and parameters. A null parameter value is sent as an empty string.
     */
    public static class Builder {
        private String mTag = null;
        private String mUrl = null;
        private final Map<String, String> mParams = new HashMap<>();

        public Builder tag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder param(String key, String value) {
            // A repeated key replaces the earlier value.
            mParams.put(key, value == null ? "" : value);
            return this;
        }

        /**
         * The map must not be null; each entry goes through param, so null values become empty
         * strings here too.
         */
        public Builder params(Map<String, String> params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                param(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
