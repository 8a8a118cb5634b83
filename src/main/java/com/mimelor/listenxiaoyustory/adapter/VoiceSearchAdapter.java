/*
 * Fills each row's voice_search_text view with the string from the constructor array at the same
 * position. The TextView item passed to convert is not read.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.R;

import java.util.List;

public class VoiceSearchAdapter extends CommonAdapter<TextView> {


    private String ss[] = null;
    public VoiceSearchAdapter(Context context, String s[], List<TextView> datas, @LayoutRes int
            mLayoutId) {
        super(context, datas, mLayoutId);
        ss = s;
    }
    @Override
    public void convert (ViewHolder holder, TextView data, int pos) {
        TextView element = holder.getView(R.id.voice_search_text);
        // When the array is null or empty, the row's text is not set here.
        if(ss != null && ss.length > 0) {
            element.setText(ss[pos]);
        }
    }
}
