/*
 * Binds each ProgramList in search results to a row with a thumbnail, the program name, a fixed
 * "story" label and a download icon, and passes taps on that icon to the registered
 * OnDownloadClickListener. The icon's image depends on a login way read once at construction. For
 * login ways 0 and 5, a row shows the downloaded image when its id matches the id last passed to
 * setIsAddDownload with isAdd true, or when a lazily opened DownLoadDB holds that id.
 * setIsAddDownload redraws the list, so that flag reaches the visible rows.
 */
package com.mimelor.listenxiaoyustory.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.commontool.util.ScreenUtils;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

public class SearchAdapter extends CommonAdapter<ProgramList> {

	private Context mContext = null;
	private OnDownloadClickListener mDownloadListener = null;
	/**
	 * Program id and flag from the last setIsAddDownload call; convert checks them before the
	 * database, so a matching id with a true flag shows the downloaded image without a lookup.
	 */
	private int mProId = 0;
	private boolean mIsAdd = false;

	/**
	 * Stays null until the first bind of a media-type-1 program under login way 0 or 5, and is
	 * then reused for every row.
	 */
	private DownLoadDB mDownloadDB = null;
	/**
	 * Same list reference given to the superclass; convert reads it by position to compare ids.
	 */
	private List<ProgramList> mLists = null;
	/**
	 * Read once here, so a later change in ServersParam is not seen by this adapter.
	 */
	private int mLoginWay = 1;

	public SearchAdapter (Context context, List<ProgramList> data, @LayoutRes int layoutId) {
		super (context, data, layoutId);
		mContext = context;
		mLists = data;
		mLoginWay = ServersParam.getInstance ().getLoginWay ();
	}

	public void setIsAddDownload (int proId, boolean isAdd) {
		mIsAdd = isAdd;
		mProId = proId;
		notifyDataSetChanged();
	}

	@Override
	public void convert (ViewHolder holder, final ProgramList program, final
	int position) {
		SimpleDraweeView draweeView = holder.getView (R.id.list_img);
		String imgUrl = program.getImageUrl ();
		// A missing or empty URL is replaced by a fixed default image URL, so the encoding steps
		// below never get null.
		if(imgUrl == null || TextUtils.isEmpty(imgUrl)) {
			imgUrl = "http://test.picture.com:4444/test.jpg";
		}
		// Chinese characters are converted before spaces are handled, and each step works on the
		// result of the one before.
		if(CommonUtil.isContainChinese (imgUrl)) {
			imgUrl = CommonUtil.charEncodeToUtf_8(imgUrl);
		}
		if (imgUrl.contains(" ")) {
			imgUrl = CommonUtil.spaceToUtf8(imgUrl);
		}
		// The image is square at a fifth of the screen width, e.g. 1080 px wide gives 216 x 216.
		Phoenix.with (draweeView).setWidth (ScreenUtils.getScreenWidth
				(mContext) / 5).setHeight
				(ScreenUtils.getScreenWidth (mContext) / 5).load (imgUrl);
		TextView name_textView = holder.getView (R.id.name_textView);
		name_textView.setText (program.getName ());
		TextView sort_textView = holder.getView (R.id.text_sort);
		sort_textView.setText (mContext.getResources ().getString (R.string
		.story));
		ImageView downloadImageView = holder.getView(R.id.icon_download);
		//根据配置 情况判断是否显示下载图标
		if (program.getType() == 1
				|| program.getMediaType() == 0) {
			// Programs of type 1 or media type 0 hide the icon, but it still gets the click
			// listener below.
			downloadImageView.setVisibility(View.GONE);
		} else {
			downloadImageView.setVisibility(View.VISIBLE);
		}

		// Only login ways 0 and 5 look at download state; every other way shows the plain download
		// image.
		if(mLoginWay == 0 || mLoginWay ==
				5) {
			if(mDownloadDB == null && program.getMediaType() == 1) {
				mDownloadDB = new DownLoadDB (mContext,
						"AudioDownloads");
			}

			if (mProId == mLists.get(position).getId() && mIsAdd) {
				downloadImageView.setImageResource(R.mipmap.button_downloaded);
			} else {
				// When no database has been opened yet, this branch leaves the icon's image as it
				// was.
				if (mDownloadDB != null) {
					if(mDownloadDB.isExistById(program.getId())) {
						downloadImageView.setImageResource(R.mipmap.button_downloaded);
					} else {
						downloadImageView.setImageResource(R.mipmap.button_download);
					}
				}
			}
		}else {
			downloadImageView.setImageResource(R.mipmap.button_download);
		}
		// The listener field is read at click time, so setOnDownloadClickListener may be called
		// after rows are bound.
		downloadImageView.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				if (mDownloadListener != null) {

					mDownloadListener.onDownloadClick (v, program, position);
				}
			}
		});
	}

	public void setOnDownloadClickListener (OnDownloadClickListener listener) {
		mDownloadListener = listener;
	}

	public static interface OnDownloadClickListener {

		/**
		 * 实现点击事件
		 *
		 * @param view
		 * @param program
		 * @param position
		 */
		public void onDownloadClick (View view, ProgramList program, int
				position);
	}
}
