/*
 * Tracks phone call state for a listener supplied by the caller. On any received broadcast except
 * an outgoing-call one, it obtains the TelephonyManager once and registers phoneStateListener.
 * That listener maps the idle, off-hook and ringing states to the three DoTelePhonyWorkListener
 * callbacks. unregisterTelephonyManager stops the tracking and allows the next broadcast to
 * register again.
 */
package com.mimelor.listenxiaoyustory.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver {
    private DoTelePhonyWorkListener telePhonyWorkListener = null;
    private TelephonyManager tm = null;

    public void setTelePhonyWorkListener(DoTelePhonyWorkListener telePhonyWorkListener) {
        this.telePhonyWorkListener = telePhonyWorkListener;
    }

    /**
     * Other states are ignored, and each callback is skipped while no listener is set.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // 电话空闲
                case TelephonyManager.CALL_STATE_IDLE:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateIdle();
                    }
                    break;
                // 电话通话
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateOffHook();
                    }
                    break;
                // 电话响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateRinging();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clearing tm lets a later onReceive register the listener again.
     */
    public void unregisterTelephonyManager() {
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            tm = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Outgoing-call broadcasts are ignored; any other action starts tracking. The tm null
        // check keeps the listener registered only once until unregisterTelephonyManager runs.
        if (!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            if (tm == null) {
                tm =
                        (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * One callback per call state, invoked from phoneStateListener.
     */
    public interface DoTelePhonyWorkListener {

        void callStateIdle();

        void callStateOffHook();

        void callStateRinging();

    }

}
