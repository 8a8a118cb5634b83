/*
 * Wraps a main-looper Handler whose messages are forwarded to a Handler.Callback reached only
 * through a WeakReference. The public methods just delegate to that inner handler, so sending,
 * delaying and removing messages behave as on a plain Handler. Delivery depends on the callback
 * still being reachable when each message is handled. Calling removeCallbacksAndMessages(null)
 * when the owner is torn down clears everything still pending.
 */
package com.mimelor.listenxiaoyustory.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler for the main thread that holds its Handler.Callback only weakly, so a pending delayed
 * message cannot keep the owning Activity, Fragment or Service alive. The owner must keep the
 * callback in a field; once it is collected, messages are dropped. Messages may be sent from any
 * thread and are handled on the main thread.
 */
public class WeakHandler {

    private final Handler mHandler;

    public WeakHandler(Handler.Callback callback) {
        // Each WeakHandler builds its own ExecHandler, so removals affect only messages sent
        // through this instance.
        mHandler = new ExecHandler(new WeakReference<>(callback));
    }

    /**
     * A message whose target is this handler, for {@link #sendMessage(Message)}.
     */
    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    public boolean sendMessage(Message msg) {
        return mHandler.sendMessage(msg);
    }

    public boolean sendEmptyMessage(int what) {
        return mHandler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Removes pending messages whose obj is token; null removes every pending message.
     */
    public void removeCallbacksAndMessages(Object token) {
        mHandler.removeCallbacksAndMessages(token);
    }

    /**
     * Static, so it keeps no reference to an outer instance; it reaches the callback only through
     * the weak reference.
     */
    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            // Bound to the main looper whatever thread constructs it, so handleMessage always runs
            // on the main thread.
            super(Looper.getMainLooper());
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is read once per message; null means the callback was collected, and
            // the message is dropped without notice.
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
