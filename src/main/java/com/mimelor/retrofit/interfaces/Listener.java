package com.mimelor.retrofit.interfaces;

/**
 * Result callback of an {@link com.mimelor.retrofit.HttpRequest}. Both methods run on the main
 * thread. Exactly one of them is called per request, and neither is called for a cancelled one.
 *
 * @param <T> String for the raw body, or the class the body is parsed into with Gson
 */
public abstract class Listener<T> {

    /**
     * The server answered HTTP 200.
     *
     * @param t the body as a String, or parsed into the requested class (null for a JSON null)
     */
    public void onSuccess(T t) {
    }

    /**
     * The request failed: no connection, a status other than 200, a bad URL, or a body that
     * could not be parsed into the requested class.
     */
    public void onError(Throwable e) {
    }
}
