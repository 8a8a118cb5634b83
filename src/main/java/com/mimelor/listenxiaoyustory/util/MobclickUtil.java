/*
 * Sends an analytics event with a single key-value pair through MobclickAgent under the given id,
 * but only when NetworkUtil reports a connection; offline events are dropped.
 */
package com.mimelor.listenxiaoyustory.util;

import android.content.Context;

import com.common.commontool.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MobclickUtil {

    public static void addMobclick(Context mContext,String id,String key,String value){
        boolean isOnline = NetworkUtil.checkNetState(mContext);
        if(isOnline) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            MobclickAgent.onEvent(mContext, id, map);
        }
    }

}
