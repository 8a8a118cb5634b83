/*
 * A popup listing two server choices, taken from string resources, that reports the chosen entry
 * to a listener. The constructor inflates the layout, builds the entries, attaches a
 * ListViewAdapter over them and registers itself as the list's item click listener.
 * showServerTypeWindow toggles the popup below an anchor view. onItemClick passes the tapped row's
 * ServerTypeDatas to the OnServerTypeItemClickListener, which has to be set before any click.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.R;

import java.util.ArrayList;
import java.util.List;

public class ServerTypeWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private View convertView = null;
    private Context mContext = null;
    private ListView mListView = null;
    private List<ServerTypeDatas> mServerTypeDatasList = null;
    private OnServerTypeItemClickListener serverTypeItemClickListener;

    public ServerTypeWindow(Activity context){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.server_type_popup, null);
        setContentView(convertView);
        setFocusable(true); // 设置PopupWindow可获得焦点
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        // The same list instance goes to the adapter and stays in this field, so an adapter
        // position indexes both.
        mServerTypeDatasList = getServerTypeDatas(mContext);
        mListView = (ListView) convertView
                .findViewById(R.id.server_type_listview);
        mListView.setAdapter(new ListViewAdapter(mContext,   mServerTypeDatasList));
        mListView.setOnItemClickListener(this);
    }

    /**
     * Builds the entries in a fixed order, normal then test; the entry whose text matches the
     * normal_server string gets id 1 and the other gets 0.
     */
    private List<ServerTypeDatas> getServerTypeDatas(Context mContext2){
        String[] playTypeStrings = { mContext2.getResources().getString(R.string.normal_server),
                            mContext2.getResources().getString(R.string.test_server)};
        List<ServerTypeDatas> playTypeDatas = new ArrayList<ServerTypeDatas>();
        for(int i = 0; i < playTypeStrings.length; i++){
            ServerTypeDatas serverTypeDatas = new ServerTypeDatas();
            if (playTypeStrings[i].equals(mContext.getResources().getString(R.string.normal_server))){
                serverTypeDatas.setId(1);
            }else{
                serverTypeDatas.setId(0);
            }
            serverTypeDatas.setName(playTypeStrings[i]);
            playTypeDatas.add(serverTypeDatas);
        }
        return playTypeDatas;
    }
    /**
     * 显示popup
     * @param anchor
     * @param width
     * @param height
     */
    public void showServerTypeWindow(View anchor, int width, int height) {
        // Acts as a toggle: calling it while the popup is showing closes it, and width and height
        // apply only when opening.
        if(!isShowing()){
            setWidth(width);
            setHeight(height);
            showAsDropDown(anchor);
        }else{
            dismiss();
        }
    }
    /**
     * 关闭popup
     */
    public void dismissServerTypeWindow(){
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * One row: a display name plus an id, 1 for the normal server and 0 for the other entry.
     */
    public class ServerTypeDatas {
        int id = 0;
        String name = null;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        private List<ServerTypeDatas> mDatasList = null;
        /**
         * Shared holder field that each getView call overwrites; each row's own holder lives in
         * its view tag.
         */
        private Holder holder = null;

        class Holder {
            TextView textView = null;
        }
        public ListViewAdapter(Context context,  List<ServerTypeDatas> mDatasList){
            this.context = context;
            this.mDatasList = mDatasList;
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mDatasList.size();
        }
        @Override
        public Object getItem(int position) {
            return mDatasList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its Holder in the tag, so the inflation and lookup
            // happen only for new rows.
            if (convertView == null) {
                holder = new Holder();
                convertView = layoutInflater.inflate(
                        R.layout.server_type_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.server_type_item_text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ServerTypeDatas datas = (ServerTypeDatas) getItem(position);
            holder.textView.setText(datas.getName());
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into mServerTypeDatasList, since the adapter wraps that same
        // list.
        serverTypeItemClickListener.onServerTypeItemClick(view, mServerTypeDatasList.get(position));

    }
    public void setOnServerTypeItemClickListener(OnServerTypeItemClickListener serverTypeItemClickListener){
        this.serverTypeItemClickListener = serverTypeItemClickListener;
    }
    public interface OnServerTypeItemClickListener{
        public void onServerTypeItemClick(View view, ServerTypeDatas datas);
    }
}
