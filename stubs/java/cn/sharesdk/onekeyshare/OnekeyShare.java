/*
 * Replacement for ShareSDK's one-key share panel (OnekeyShare), written from the app's calls, not
 * the SDK's code.
 */
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * A plain share panel: one row per platform, then one row per custom logo. A platform row hands
 * the content (after the customize callback) to the device's own share sheet and reports the share
 * as complete; a custom logo row runs the app's listener.
 */
public class OnekeyShare {
    private static final String[] PLATFORMS = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};

    private final HashMap<String, Object> mParams = new HashMap<String, Object>();
    private final ArrayList<Bitmap> mLogos = new ArrayList<Bitmap>();
    private final ArrayList<String> mLogoLabels = new ArrayList<String>();
    private final ArrayList<View.OnClickListener> mLogoListeners = new ArrayList<View.OnClickListener>();
    private PlatformActionListener mCallback = null;
    private ShareContentCustomizeCallback mCustomizeCallback = null;

    /**
     * Sharing never signs in here, so there is nothing to disable.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setComment(String comment) {
        mParams.put("comment", comment);
    }

    public void setSite(String site) {
        mParams.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.put("siteUrl", siteUrl);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setImageData(Bitmap imageData) {
        mParams.put("imageData", imageData);
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        mLogos.add(logo);
        mLogoLabels.add(label);
        mLogoListeners.add(listener);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    /**
     * Shows the panel as a dialog.
     */
    public void show(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The rows are always these three platforms, whatever the app has set up, unlike
        // ShareSDK's panel, which lists the platforms the app configured.
        for (final String name : PLATFORMS) {
            addRow(list, name, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    share(context, ShareSDK.getPlatform(name));
                }
            });
        }
        for (int i = 0; i < mLogos.size(); i++) {
            final View.OnClickListener listener = mLogoListeners.get(i);
            addRow(list, mLogoLabels.get(i), mLogos.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        dialog.setContentView(list);
        dialog.show();
    }

    private void addRow(LinearLayout list, String label, Bitmap logo, View.OnClickListener listener) {
        Context context = list.getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(label);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        if (logo != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(context.getResources(), logo), null, null, null);
        }
        row.setOnClickListener(listener);
        list.addView(row);
    }

    /**
     * The platform apps do not exist here: the content goes to the device's share sheet as text,
     * and the share is reported complete.
     */
    private void share(Context context, Platform platform) {
        HashMap<String, Object> params = new HashMap<String, Object>(mParams);
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, new Platform.ShareParams(params));
        }
        // Only title, text and url reach the share sheet; titleUrl, comment, site, siteUrl,
        // imageUrl and imageData are kept but never sent, whereas ShareSDK passes them, such as
        // the image, on to the platform.
        String text = (String) params.get("text");
        String url = (String) params.get("url");
        String body = text == null ? url : (url == null ? text : text + " " + url);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"));
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, platform.getName());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        // Completion is reported as soon as the chooser starts, even if the user backs out of it;
        // onError and onCancel are never called, while ShareSDK reports what the platform
        // answered.
        if (mCallback != null) {
            mCallback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
