/*
 * Turns the platform connectivity broadcast into one int callback. The constructor registers the
 * receiver on the given context at once. Each delivery is resolved to the active network's type,
 * or NETWORK_NONE, and passed to whatever listener is set at that moment.
 * unregisterNetworkRexeiver clears the listener and ends the registration, so every instance needs
 * one such call.
 */
package com.common.commontool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes. The receiver is registered on construction and reports the type
 * of the connected network: ConnectivityManager.TYPE_MOBILE (0), TYPE_WIFI (1), another TYPE_*
 * value, or -1 when no network is connected. Because the connectivity broadcast is sticky, the
 * current state is reported once right after registration.
 */
public class NetworkType {

    /** Reported when no network is connected. */
    public static final int NETWORK_NONE = -1;

    private Context mContext = null;
    private OnNetworkChangeListener mListener = null;

    /**
     * Reads the state from ConnectivityManager rather than from the intent extras, so every
     * delivery reports the current active network, whichever change triggered it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected, for example one still connecting, is
            // reported as NETWORK_NONE, the same as no network.
            int type = (info != null && info.isConnected()) ? info.getType() : NETWORK_NONE;
            // The listener may not be set yet, or may have been cleared by
            // unregisterNetworkRexeiver.
            if (mListener != null) {
                mListener.onOnNetworkChange(type);
            }
        }
    };

    public NetworkType(Context context) {
        mContext = context;
        // Registration happens here, so the matching unregisterNetworkRexeiver call is the
        // caller's duty.
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
        mListener = listener;
    }

    /**
     * Unregisters the receiver; no change is reported afterwards.
     */
    public void unregisterNetworkRexeiver() {
        // Cleared first so that a broadcast already queued for delivery is dropped rather than
        // reported.
        mListener = null;
        // A second call passes because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    public interface OnNetworkChangeListener {
        /**
         * @param networkType the connected network type, or -1 for none
         */
        void onOnNetworkChange(int networkType);
    }
}
