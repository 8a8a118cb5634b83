/*
 * Lets the user pick device images from a grid. Selections go into the shared
 * Bimp.getInstanse().tempSelectBitmap list, capped at PublicWay.getInstance().num. onCreate
 * registers a broadcast receiver and calls init, which merges every image bucket into one list and
 * wires the grid and buttons. isShowOkBt then keeps the finish label and the preview and finish
 * buttons in step with the selection count. Tapping tv_all opens a dialog of buckets, and choosing
 * one swaps the grid to that bucket's images. A "data.broadcast.action" broadcast redraws the
 * grid, and onDestroy unregisters it and removes the activity from PublicWay.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.adapter.ListAdapter;
import com.mimelor.listenxiaoyustory.util.BitmapCache;

import java.util.ArrayList;
import java.util.List;

import util.AlbumHelper;
import util.Bimp;
import util.DensityUtil;
import util.ImageBucket;
import util.ImageItem;
import util.PublicWay;
import util.Res;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class AlbumActivity extends BaseActivity {
    /** 显示手机里的所有图片的列表控件 */
    private GridView mGridView = null;
    /** 当sd卡不存在时,显示提示的TextView */
    private TextView tv = null;
    /** 显示图片列表的adapter */
    private AlbumGridViewAdapter mAlbumGridViewAdapter = null;
    /** 完成按钮 */
    private TextView mOkButton = null;
    /** 返回按钮 */
    private ImageView mBack = null;
    private Intent intent = null;
    /** 预览按钮 */
    private TextView mPreview = null;
    private Context mContext = null;
    private static final String TAG = "AlbumActivity";
    private ArrayList<ImageItem> dataList = null;
    private AlbumHelper helper = null;
    /**
     * Public and static, reassigned on each init. initPow reads it for the bucket count, and the
     * bucket dialog reads it for the tapped position.
     */
    public static List<ImageBucket> contentList;
    public Bitmap bitmap = null;
    private TextView tv_all = null;
    private View parentView = null;
    /**
     * Screen height in pixels, captured in onCreate; initPow uses it to cap the bucket dialog's
     * height.
     */
    private int mScreenHeight = 0;
    @Override
    protected final int setLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Res.init(this);
        // Keeps the inflated root so that init can look up every view through parentView.
        parentView = getLayoutInflater().inflate(setLayoutId(), null);
        setContentView(parentView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        // Registers this activity with PublicWay; onDestroy removes it again.
        PublicWay.getInstance().addList(this);
        mContext = this.getApplicationContext();
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(dataChangeReceiver, filter);
        bitmap = BitmapFactory.decodeResource(getResources(), Res.getDrawableID("plugin_camera_no_pictures"));
        // Order matters: init assigns mOkButton and mPreview, which initListener and isShowOkBt
        // dereference.
        init();
        initListener();
        isShowOkBt();
    }

    /**
     * 初始化，给一些对象赋值
     */
    private void init() {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        contentList = helper.getImagesBucketList(false);
        dataList = new ArrayList<ImageItem>();
        // Flattens the buckets in bucket order into one list for the "all images" grid. With no
        // buckets the list stays empty and the grid's empty view is shown.
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }

        mBack = (ImageView) parentView.findViewById(R.id.tv_back);

        mBack.setOnClickListener(new BackListener());// 返回按钮监听
        mPreview = (TextView) parentView.findViewById(R.id.preview);// 预览按钮
        mPreview.setOnClickListener(new PreviewListener());// 预览监听

        intent = getIntent();
        intent.getExtras();

        mGridView = (GridView) parentView.findViewById(R.id.myGrid);
        // The adapter gets the shared selection list itself, so each rebind sees the current
        // selection when it sets checkboxes.
        mAlbumGridViewAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.getInstanse().tempSelectBitmap);
        mGridView.setAdapter(mAlbumGridViewAdapter);
        tv = (TextView) parentView.findViewById(Res.getWidgetID("myText"));
        mGridView.setEmptyView(tv);
        mOkButton = (TextView) parentView.findViewById(R.id.ok_button);
        // The label reads finish(selected/max); for example, 2 selected with num 5 gives "(2/5)".
        mOkButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.getInstanse().tempSelectBitmap.size()
                + "/" + PublicWay.getInstance().num + ")");
        tv_all = (TextView) parentView.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPow();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The ViewHolder was attached as the tag in getView, so the cell's checkbox can be
                // reached directly.
                ViewHolder holder = (ViewHolder) view.getTag();
                // The checkbox is toggled before the cap test. At or above the cap it is forced
                // off, and a tap on an already-selected item removes it, so deselecting still
                // works when full. Example: num 5, five selected, tapping a selected item leaves 4
                // and updates the label. Tapping an unselected one removes nothing and shows the
                // toast.
                holder.cb.toggle();
                if (Bimp.getInstanse().tempSelectBitmap.size() >= PublicWay.getInstance().num) {
                    holder.cb.setChecked(false);
                    if (!removeOneData(dataList.get(position))) {
                        Toast.makeText(AlbumActivity.this, "最多只能选择5张图片", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // Below the cap, the toggled checkbox state decides whether the item is added or
                // removed.
                if (holder.cb.isChecked()) {
                    Bimp.getInstanse().tempSelectBitmap.add(dataList.get(position));
                    mOkButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.getInstanse().tempSelectBitmap.size()
                            + "/" + PublicWay.getInstance().num + ")");
                } else {
                    Bimp.getInstanse().tempSelectBitmap.remove(dataList.get(position));
                    mOkButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.getInstanse().tempSelectBitmap.size()
                            + "/" + PublicWay.getInstance().num + ")");
                }
                isShowOkBt();
            }
        });
    }

    /**
     * 声明ViewHolder,设置标签
     */
    class ViewHolder {
        public ImageView imageView;
        public CheckBox cb;
    }


    /*
    *
    * 适配器
    * */
    class AlbumGridViewAdapter extends BaseAdapter {
        /**
         * Shadows the activity's dataList. initPow builds a new adapter rather than mutating this
         * reference.
         */
        private ArrayList<ImageItem> dataList;
        private Context mContext;
        private ArrayList<ImageItem> selectedDataList;
        private DisplayMetrics m;
        BitmapCache bitmapCache;
        final String className = this.getClass().getSimpleName();

        public AlbumGridViewAdapter(Context mContext, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
            this.mContext = mContext;
            bitmapCache = new BitmapCache();
            this.dataList = dataList;
            this.selectedDataList = selectedDataList;
            m = new DisplayMetrics();

            ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(m);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse their ViewHolder; only new cells are inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path;
            // An out-of-range position falls back to the "camera_default" marker, and any path
            // containing that text shows the no-pictures placeholder.
            if (dataList != null && dataList.size() > position)
                path = dataList.get(position).imagePath;
            else
                path = "camera_default";
            if (path.contains("camera_default")) {
                holder.imageView.setImageResource(R.mipmap.plugin_camera_no_pictures);
            } else {
                ImageItem item = dataList.get(position);
                // The path is stored as the view's tag so the async callback can tell whether this
                // view still shows the same item after recycling.
                holder.imageView.setTag(item.imagePath);

                bitmapCache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);
            }

            // The checkbox is reset on every bind because a recycled cell keeps the state from its
            // previous position.
            if (selectedDataList.contains(dataList.get(position))) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }
            return convertView;
        }

        BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
				if (null == imageView || null == bitmap) {
					return;
				}
                String path = (String) params[0];
                // The bitmap is applied only when the callback's first extra parameter equals the
                // view's current tag, so a load that finishes after the cell was reused is
                // dropped.
                if (path != null && path.equals(imageView.getTag())) {
                    ((ImageView) imageView).setImageBitmap(bitmap);
                }
            }
        };

        public int dipToPx(int dip) {
            // Rounds to the nearest pixel. For example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
            return (int) (dip * m.density + 0.5f);
        }
    }

    private void initPow() {
        View view = getLayoutInflater().inflate(R.layout.listview_popupwindows, null);
        // 创建一个Dialog对象
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The y offset is set to the full display height.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // The default height is screen height / 1.6, shrunk to bucket count × dip2px(80) when that
        // is smaller and non-zero. Example: 1920 px screen gives h = 1200; 3 buckets at 240 px
        // each give 720, so h = 720. With 0 buckets, i is 0 and h stays 1200.
        int h = (int) (mScreenHeight / 1.6);
        int i = (contentList.size()) * DensityUtil.dip2px(this, 80);
        if (i != 0 && i <= h) {
            h = i;
        }
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = h;
        // Applies the edited window attributes before show.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The ListView is looked up through the dialog window after show.
        ListView listView = (ListView) window.findViewById(R.id.listview);
        ListAdapter dd2 = new ListAdapter(this);
        listView.setAdapter(dd2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The activity's dataList is replaced too, because grid item clicks index into it;
                // it must match the adapter built below. The cast requires the bucket's list to be
                // an ArrayList at runtime.
                dataList = (ArrayList<ImageItem>) contentList.get(position).imageList;
                String a = contentList.get(position).bucketName;
                tv_all.setText(a);
                // 更新点击条目后gridview信息
                mAlbumGridViewAdapter = new AlbumGridViewAdapter(AlbumActivity.this, dataList, Bimp.getInstanse().tempSelectBitmap);
                mGridView.setAdapter(mAlbumGridViewAdapter);
                dialog.dismiss();
            }
        });
    }


    /**
     * 完成按钮的监听
     */
    private void initListener() {
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leaves the selection in the shared Bimp list.
                AlbumActivity.this.finish();
            }
        });
    }

    private class BackListener implements View.OnClickListener {// 返回按钮监听
        @Override
        public void onClick(View v) {
            AlbumActivity.this.finish();
        }
    }

    private class PreviewListener implements View.OnClickListener {// 预览按钮监听
        public void onClick(View v) {
            // Preview only runs with at least one selection. It reuses the launching intent,
            // adding the "position" extra and retargeting it to GalleryActivity.
            if (Bimp.getInstanse().tempSelectBitmap.size() > 0) {
                intent.putExtra("position", "1");
                intent.setClass(AlbumActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        }
    }

    BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinding refreshes checkmarks from the shared selection after another screen
            // changes it.
            mAlbumGridViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns true only when the item was selected and has been removed; the label is updated only
     * in that case.
     */
    private boolean removeOneData(ImageItem imageItem) {
        if (Bimp.getInstanse().tempSelectBitmap.contains(imageItem)) {
            Bimp.getInstanse().tempSelectBitmap.remove(imageItem);
            mOkButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.getInstanse().tempSelectBitmap.size()
                    + "/" + PublicWay.getInstance().num + ")");
            return true;
        }
        return false;
    }

    /**
     * Both branches set the same label; they differ only in the pressed and clickable state of the
     * preview and finish buttons.
     */
    public void isShowOkBt() {
        if (Bimp.getInstanse().tempSelectBitmap.size() > 0) {
            mOkButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.getInstanse().tempSelectBitmap.size()
                    + "/" + PublicWay.getInstance().num + ")");
            mPreview.setPressed(true);
            mOkButton.setPressed(true);
            mPreview.setClickable(true);
            mOkButton.setClickable(true);
        } else {
            mOkButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.getInstanse().tempSelectBitmap.size()
                    + "/" + PublicWay.getInstance().num + ")");
            mPreview.setPressed(false);
            mPreview.setClickable(false);
            mOkButton.setPressed(false);
            mOkButton.setClickable(false);
        }
    }


    @Override
    protected void onRestart() {
        // Re-syncs the buttons when returning from another activity, since the selection may have
        // changed there.
        isShowOkBt();
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataChangeReceiver != null)
            unregisterReceiver(dataChangeReceiver);
        PublicWay.getInstance().remove(this);
    }

}
