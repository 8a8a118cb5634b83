/*
 * Replacement for com.facebook.fresco.helper.listener.IResult (fresco-helper library), written from the
 * app's calls (activity/PaySeriesActivity, activity/TopicSecondActivity).
 */
package com.facebook.fresco.helper.listener;

/**
 * Receives the result of an asynchronous load, on the main thread.
 */
public interface IResult<T> {
    void onResult(T result);
}
