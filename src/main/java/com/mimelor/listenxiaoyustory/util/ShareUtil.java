/*
 * Builds share content for a program and opens the ShareSDK one-key share panel with it. A share
 * URL is first pulled from a server JSON reply with getShareUrl, combined with program fields in
 * getShareData, and then shown by showShare. setVideoInfoDatas must be called before the panel is
 * shown, because the extra report button sends that stored program and media type to
 * ReportActivity. The instance holds only the application context, so the report activity is
 * started in a new task.
 */
package com.mimelor.listenxiaoyustory.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.ShareDatas;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.activity.ReportActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.datas.CustomerDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.tools.JsonConverter;
import com.mob.MobSDK;

import java.util.HashMap;

public class ShareUtil implements Constants {
    private static final String TAG = "ShareUtil";
    /**
     * The application context, kept for resources and for starting the report activity.
     */
    private Context mContext = null;
    /**
     * Set by setVideoInfoDatas; still null when the report button is tapped without that call.
     */
    private ProgramInfoData mProgramInfoData = null;
    private int mMeidaType = 0;
    public static final int RECORD_BOOK_TYPE = 2;//听书类别
    public static final int BOOK_TYPE = 3;//绘本类别
    public static final int MOVIE_TYPE = 4;//电影类别
    public static final int SERIES_TYPE = 5;

    public ShareUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setVideoInfoDatas(ProgramInfoData programInfoData,int type) {
        this.mProgramInfoData = programInfoData;
        this.mMeidaType=type;
    }

    /**
     * 解析URL链接
     * @param strResponse
     * @return
     */
    public String getShareUrl(String strResponse){
        CustomerDatas customerDatas = JsonConverter.getCustomerDatas(strResponse);
        // Only a return code of "0" with a non-empty result object yields a URL; a failed parse,
        // any other code or an empty result gives null.
        if (customerDatas != null && ("0".equals(customerDatas.getReturnCode()))) {
            if (customerDatas.getResultObj() != null && !TextUtils.isEmpty(customerDatas.getResultObj())) {
                return  customerDatas.getResultObj();
            }
        }
        return null;
    }

    /*获取分享数据*/
    public ShareDatas getShareData(String strUrl,ProgramInfoData programInfoData) {
        // No program means no share data, so callers must handle a null result before calling
        // showShare.
        if (programInfoData == null) {
            return null;
        }
        ShareDatas shareDatas = new ShareDatas();
        shareDatas.setmTitle(programInfoData.getVideoName());
        shareDatas.setmTitleUrl(strUrl);
        shareDatas.setmText(programInfoData.getParentName());
        shareDatas.setmUrl(strUrl);
        shareDatas.setmSite(mContext.getResources().getString(R.string.app_name));
        shareDatas.setmSiteUrl(strUrl);
        // No local image path is set; the image comes from the program's URL or from the logo
        // fallback in showShare.
        shareDatas.setmImagePath(null);
        shareDatas.setmImageUrl(programInfoData.getVideoImageUrl());
        shareDatas.setmComment(programInfoData.getVideoName());
        return shareDatas;
    }

    public void showShare(ShareDatas shareDatas) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareDatas.getmTitle());
        oks.setTitleUrl(shareDatas.getmTitleUrl());
        oks.setText(shareDatas.getmText());
        // The title URL is used as the link; getShareData fills both from the same strUrl.
        oks.setUrl(shareDatas.getmTitleUrl());
        oks.setComment(shareDatas.getmComment());
        oks.setSite(shareDatas.getmSite());
        oks.setSiteUrl(shareDatas.getmSiteUrl());
        // Without an image URL the app logo is decoded and scaled to 750 × 500 to serve as the
        // image.
        if ((shareDatas.getmImageUrl() != null)&&(!TextUtils.isEmpty(shareDatas.getmImageUrl()))) {
            oks.setImageUrl(shareDatas.getmImageUrl());
        } else {
            int width = 750;
            int height = 500;
            /* 生成一个750*500缩略图 */
            Bitmap bitmap = BitmapFactory.decodeResource(MobSDK.getContext().getResources(),
                    R.mipmap.app_logo);
            Bitmap result  = Bitmap.createScaledBitmap(bitmap,width,height,true);
            /* 回收原来的Bitmap*/
            bitmap.recycle();
            oks.setImageData(result);
        }
        /* 分享平台回调 */
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });

        /* 分享图标菜单注册回调 */
        oks.setCustomerLogo(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_icon_report),
                mContext.getResources().getString(R.string.report_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* 弹出举报窗口 */
                        Intent intent = new Intent(mContext, ReportActivity.class);
                        intent.putExtra("program", mProgramInfoData);
                        // Needed because the activity is started from the application context
                        // rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("mediaType", mMeidaType);
                        mContext.startActivity(intent);
                    }
                });

        /* 新浪微博分享时把标题和链接合并到文字中 */
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getTitle() + ":" + paramsToShare.getUrl());
                    paramsToShare.setUrl(null);
                }
            }
        });

        // 启动分享GUI
        oks.show(mContext);
    }
}
