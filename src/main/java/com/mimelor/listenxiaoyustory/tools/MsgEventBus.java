/*
 * Message object pairing a type string, such as one of the constants below, with an optional
 * ProgramInfoData payload. Fields are set only in the constructors, so an instance never changes
 * after creation, and the one-argument form leaves the payload null.
 */
package com.mimelor.listenxiaoyustory.tools;

import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;

public class MsgEventBus {
    public static final String NET_TYPE_CHANGE = "netTypeChange";
    public static final String START_AUDIO_PLAYER_SERVICE = "startAudioPlayerService";
    public static final String STOP_AUDIO_PLAYER_SERVICE = "stopAudioPlayerService";
    public static final String UPDATE_PAY_PROGRAM_INFO = "updatePayProgramInfo";
    private String mType = null;
    private ProgramInfoData mData = null;

    public MsgEventBus(String type) {
        mType = type;
    }

    public MsgEventBus(String type, ProgramInfoData data) {
        mType = type;
        mData = data;
    }

    public ProgramInfoData getData() {
        return mData;
    }

    public String getType() {
        return mType;
    }
}
