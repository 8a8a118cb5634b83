/*
 * Collects stateless static helpers used across the app: input checks for phone numbers and
 * passwords, URL rewriting (space and Chinese-character encoding, query-parameter appending, token
 * formatting, referrer parsing), external-storage paths, GridView sizing, status-bar height, asset
 * text loading, a slide-and-fade animation, a network-and-login gate and a divide-by-100 price
 * conversion. The class keeps no fields, so the methods share no state and need no call order. The
 * token helper and the network gate read the ServersParam singleton instead.
 */
package com.mimelor.listenxiaoyustory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.common.commontool.util.DensityUtil;
import com.common.commontool.util.NetworkUtil;
import com.common.commontool.widget.CustomToast;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.WelcomeActivity;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.widget.GoTopImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class CommonUtil {

    /*判断是否是电话号码*/
    public static boolean isMobileNO(String mobiles) {
        // A string with any non-digit is rejected before the regex runs; an empty string passes
        // this test but then fails the pattern, which needs exactly 11 digits.
        if(!TextUtils.isDigitsOnly(mobiles)) {
            return false;
        }
        // Three-digit prefix 13x to 19x, where after 15 any digit but 4 is allowed, then 8 more
        // digits; e.g. 13812345678 matches and 15412345678 does not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /*判断密码是否符合规则*/
    public static boolean isRightPassword(String str) {
        // Any space rejects the password before the pattern is tried.
        if (str.indexOf(" ") >= 0) {
            return false;
        }
        // Accepts 6 to 16 characters, each a word character or a symbol from the bracketed class;
        // e.g. "abc_123!" (8 characters) matches.
        Pattern p = Pattern
                .compile("^[\\w[!@#\\$\\%\\^\\&\\*\\(\\)-=_+,./<>?;'\\\\:\"\\|\\[\\]\\{\\}~]]{6,16}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /*视频尺寸超过GL最大纹理尺寸时需要关闭硬件加速*/
    public static boolean isNeedCloseHardwareAcceleration(int videoWidth, int videoHeight) {
        int[] maxTextureSize = new int[1];
        // Reads the device's largest texture side, in pixels, into the one-element array.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // Either side alone above the limit gives true, while a side equal to the limit is
        // allowed; e.g. with a limit of 4096, a 4096x2160 video gives false and a 4097x2160 video
        // gives true.
        if (maxTextureSize[0] < videoHeight || maxTextureSize[0] < videoWidth) {
            return true;
        }
        return false;
    }

    /*转换地址栏的空格*/
    public static String spaceToUtf8(String url) {
        String mUrl = url;
        // A URL without a space is returned unchanged.
        if (mUrl.contains(" ")) {
            try {
                String utf8Space;
                // URLEncoder turns a space into "+", so utf8Space holds "+".
                utf8Space = URLEncoder.encode(" ", "UTF-8");
                if (mUrl.contains(utf8Space)) {
                    // Existing "+" signs are parked under a placeholder so that the "+" to "%20"
                    // pass below leaves them alone.
                    mUrl = mUrl.replace(utf8Space, "<replace_space_char>");
                }
                // Spaces become "+", every "+" then becomes "%20", and the parked signs are
                // restored; e.g. "a b+c" becomes "a%20b+c".
                mUrl = mUrl.replace(" ", URLEncoder.encode(" ", "UTF-8"))
                        .replace(utf8Space, "%20")
                        .replace("<replace_space_char>", utf8Space);
            } catch (UnsupportedEncodingException unEncodeExpt) {
                unEncodeExpt.printStackTrace();
            }
        }
        return mUrl;
    }

    /*验证字符串中是否含有中文*/
    public static boolean isContainChinese(String str) {
        // Covers U+4E00 to U+9FA5 only; because find() is used, one such character anywhere is
        // enough.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /*将URL中的中文转码为UTF8格式*/
    public static String charEncodeToUtf_8(String urlStr) {
        // Null or empty input yields an empty string, not null.
        String urlTemp = "";
        if (urlStr != null && urlStr.length() > 0) {
            String[] temp = urlStr.split("/");
            if (temp != null && temp.length > 0) {
                for (int i = 0; i < temp.length; i++) {
                    if (!TextUtils.isEmpty(temp[i])) {
                        // Only the first piece gets "//" appended, which rebuilds the scheme
                        // separator; if the URL starts with "/", the first piece is empty and
                        // skipped, so no "//" is written.
                        if (i == 0) {
                            urlTemp = temp[0] + "//";
                        } else {
                            // Pieces without Chinese are copied as they are; a "/" follows every
                            // piece except the last, and split drops trailing empty pieces, so a
                            // trailing "/" in the input is lost.
                            if (isContainChinese(temp[i])) {
                                // A piece with a dot is encoded part by part, so "名字.mp3" keeps
                                // ".mp3" readable, and a "/" follows it unless it is the last piece.
                                if (temp[i].contains(".")) {
                                    String[] temp2 = temp[i].split("\\.");
                                    if (temp2 != null && temp2.length > 0) {
                                        for (int j = 0; j < temp2.length; j++) {
                                            if (isContainChinese(temp2[j])) {
                                                try {
                                                    if (j < temp2.length - 1) {
                                                        urlTemp += URLEncoder.encode(temp2[j], "UTF-8") + ".";
                                                    } else {
                                                        urlTemp += URLEncoder.encode(temp2[j], "UTF-8");
                                                    }
                                                } catch (UnsupportedEncodingException e) {
                                                }
                                            } else {
                                                if (j < temp2.length - 1) {
                                                    urlTemp += temp2[j] + ".";
                                                } else {
                                                    urlTemp += temp2[j];
                                                }
                                            }
                                        }
                                    }
                                    if (i < temp.length - 1) {
                                        urlTemp += "/";
                                    }
                                } else {
                                    try {
                                        // The whole piece is percent-encoded as UTF-8, so "路径" in
                                        // the example becomes its encoded bytes followed by "/".
                                        if (i < temp.length - 1) {
                                            urlTemp += URLEncoder.encode(temp[i], "UTF-8") + "/";
                                        } else {
                                            urlTemp += URLEncoder.encode(temp[i], "UTF-8");
                                        }
                                    } catch (UnsupportedEncodingException e) {

                                    }
                                }
                            } else {
                                if (i < temp.length - 1) {
                                    urlTemp += temp[i] + "/";
                                } else {
                                    urlTemp += temp[i];
                                }
                            }
                        }
                    }
                }
            }
        }
        return urlTemp;
    }

    /*
    获取请求url
     */
    public static String getBaseFormatUrl(String url, String param) {
        // Null or empty url returns null; param is appended exactly as given.
        if (url == null || TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        // Adds "&" when a query already exists and does not end in a separator; otherwise it adds
        // "?" or nothing.
        if (url.contains("?")) {
            if (url.endsWith("?")) {
                url = url + param;
            } else {
                if (url.endsWith("&")) {
                    url = url + param;
                } else {
                    url = url + "&" + param;
                }
            }
        } else {
            url = url + "?" + param;
        }
        // Collapses doubled or mixed separators anywhere in the URL; e.g. url "a?" with param
        // "&p=2" gives "a?&p=2", which becomes "a?p=2", while "a.com/x?k=1" with "p=2" gives
        // "a.com/x?k=1&p=2".
        url = url.replace("??", "?").replace("&&", "&").replace("?&", "?").replace("&?", "&");
        return url;
    }

    /*
    获取带token的参数
     */
    public static String getTokenUrl(String url) {
        // A null url yields "", but a formatting failure yields null, so callers can receive two
        // different empty results.
        String tokenUrl = "";
        if (url != null) {
            ServersParam mServersParam = ServersParam.getInstance();
            try {
                // url is the format string and the token its only argument, so "...?token=%s" gets
                // the token in place of %s; a second specifier throws and leads to null.
                tokenUrl = String.format(url, mServersParam.getUserToken());
            } catch (Exception e) {
                e.printStackTrace();
                tokenUrl = null;
            }
        }
        return tokenUrl;
    }


    /*
    获取pid
     */
    public static String getPid(String referrer) {
        // Marker whose following text is taken as the pid.
        String pidStr = "com.children.childrensapp=";
        String pid = null;
        // The literal text "null" is treated like a missing referrer.
        if (referrer != null && !"null".equals(referrer) && !TextUtils.isEmpty(referrer)) {
            // Pieces are separated by "|", and the first piece containing the marker wins.
            String[] pids = referrer.split("\\|");
            if (pids != null && pids.length > 0) {
                for (int i = 0; i < pids.length; i++) {
                    if (pids[i].indexOf(pidStr) != -1) {
                        pid = pids[i];
                        break;
                    }
                }
                if (pid != null) {
                    // Drops as many leading characters as the marker has, then removes all spaces;
                    // e.g. "x=1|com.children.childrensapp=12 3" gives "123". Null is returned when
                    // no piece contains the marker.
                    pid = pid.substring(pidStr.length(), pid.length());
                    if (pid != null) {
                        pid = pid.replace(" ", "");
                    }
                }
            }
        }
        return pid;
    }

    //获取SD卡路径
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        // The root path is returned only when the state is MEDIA_MOUNTED; any other state gives
        // null.
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        if (sdDir != null) {
            return sdDir.toString();
        } else {
            return null;
        }
    }

    /**
     * 创建sdcard目录
     *
     * @return 目录是否存在
     */
    public static boolean createSDCardDir(String path) {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        // getSDPath repeats the mount check; path itself need not lie under the storage root.
        if (getSDPath() == null) {
            return false;
        }
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = new File(path);
            if (!sdcardDir.exists()) {
                // The result of mkdirs is ignored, and success is judged by exists() afterwards,
                // so a directory that already existed also gives true.
                sdcardDir.mkdirs();
            }
            result = sdcardDir.exists();
        }
        return result;
    }

    /*
    设置gridview高度
     */
    public static void setGridViewHeightBasedOnChildren(Context context, GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // With no adapter or zero columns the height is left unchanged; the column check also
        // keeps the divisions below from dividing by zero.
        if (listAdapter == null) {
            return;
        }

        int rows;
        int columns = 0;
        columns = gridView.getNumColumns();
        if (columns == 0) {
            return;
        }
        //获取子项的间距
        int verticalSpacing = gridView.getVerticalSpacing();
        int horizontalSpacing = gridView.getHorizontalSpacing();
        // Row spacing falls back to the horizontal spacing, and then to 8 dp when both are 0.
        if (verticalSpacing == 0) {
            verticalSpacing = horizontalSpacing;
        }
        if (verticalSpacing == 0) {
            verticalSpacing = DensityUtil.dpTopx(context, 8);
        }
        int itemCount = listAdapter.getCount();
        // Rows round up; e.g. 7 items in 3 columns give 3 rows.
        if (itemCount % columns > 0) {
            rows = itemCount / columns + 1;
        } else {
            rows = itemCount / columns;
        }

        int totalHeight = 0;
        // Measures the views at adapter positions 0 to rows-1 and counts each as one row's height;
        // measure(0, 0) passes UNSPECIFIED for both sides.
        for (int i = 0; i < rows; i++) { //每行取一个子项的高度
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0); //计算子项的宽高
            totalHeight += listItem.getMeasuredHeight(); //累加各行高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Adds one spacing per row plus a fixed 30 px; e.g. three 100 px rows with 10 px spacing
        // give 300 + 30 + 30 = 360 px.
        params.height = totalHeight + (verticalSpacing * rows) + 30;

        gridView.setLayoutParams(params);
    }

    /*
    获取单个子项高度（含间距）
     */
    public static int getGridViewItemHeight(Context context, GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // Returns 0 when there is no adapter or the column count is 0.
        if (listAdapter == null) {
            return 0;
        }

        int rows;
        int columns = 0;
        columns = gridView.getNumColumns();
        if (columns == 0) {
            return 0;
        }
        //获取子项的间距
        int verticalSpacing = gridView.getVerticalSpacing();
        int horizontalSpacing = gridView.getHorizontalSpacing();
        if (verticalSpacing == 0) {
            verticalSpacing = horizontalSpacing;
        }
        if (verticalSpacing == 0) {
            verticalSpacing = DensityUtil.dpTopx(context, 8);
        }
        int itemCount = listAdapter.getCount();
        if (itemCount % columns > 0) {
            rows = itemCount / columns + 1;
        } else {
            rows = itemCount / columns;
        }
        int oneHeight = 0;
        // An empty adapter gives 0 rows, so only the spacing is returned; otherwise only the view
        // at position 0 is measured.
        if (rows > 0) {
            View listItem = listAdapter.getView(0, null, gridView);
            listItem.measure(0, 0); //计算子项的宽高
            oneHeight = listItem.getMeasuredHeight();
        }
        return oneHeight + verticalSpacing;
    }

    //获取顶部高度
    public static int getBarHeight(Context mContext) {
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection, then
            // converts it to pixels and adds 5 dp.
            Class largeClass = Class.forName("com.android.internal.R$dimen");
            Object o = largeClass.newInstance();
            Field field = largeClass.getField("status_bar_height");
            String temp = field.get(o).toString();
            int i = Integer.parseInt(temp);
            result = mContext.getResources().getDimensionPixelSize(i);
            result = result+DensityUtil.dpTopx(mContext,5);
        } catch (Exception e) {
            // Any reflection or parse failure falls back to 25 dp.
            result = DensityUtil.dpTopx(mContext, 25);
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 19 and below, the result is replaced by the 0 dp conversion whatever was read
        // above.
        if (sdkVersion <= 19) {
            result = DensityUtil.dpTopx(mContext, 0);
        }
        return result;
    }

    /*
 读取asset文件
  */
    public static String getTxtFromAssets(Context context, String zName) {
        AssetManager assets = context.getApplicationContext().getAssets();
        String result = null;
        try {
            InputStream in = assets.open(zName);
            if (in != null) {
                // The buffer is sized from available() and filled by one read, then decoded as
                // UTF-8.
                int lenght = in.available();
                byte[] buffer = new byte[lenght];
                in.read(buffer);
                result = EncodingUtils.getString(buffer, "UTF-8");
                in.close();
            }
        } catch (IOException e) {
            // An asset that cannot be opened or read gives null.
            return result;
        }
        return result;
    }

    /*
    * 动画效果，回到顶部
    * */
    public static void startAppearanceAnimation(Context context, final GoTopImage view, final boolean isVisiable) {//  开始移动动画
        float density = context.getResources().getDisplayMetrics().density;
        // Moves the view up 720 dp (scaled by screen density) while fading it from opaque to clear
        // over 1000 ms; fillAfter keeps the final position and alpha.
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -720 * density);
        translateAnim.setInterpolator(new LinearInterpolator());
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.setDuration(1000);
        set.addAnimation(translateAnim);
        set.addAnimation(animation);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When isVisiable is true, a fade-in with the default duration is started before
                // the view is reset to the icon_top image and set to GONE.
                if (isVisiable) {
                    AlphaAnimation newAnimation = new AlphaAnimation(0, 1);
                    view.startAnimation(newAnimation);
                }
                view.setImgResourse(R.mipmap.icon_top);
                view.setVisibility(View.GONE);
            }
        });
    }

    public static boolean isOnLine(final Context context, Activity activity) {
        // When offline, shows the network_invalid toast and returns false.
        if (NetworkUtil.checkNetState(context)) {
            ServersParam serversParam = ServersParam.getInstance();
            int loginWay = serversParam.getLoginWay();
            // 登录方式为1时需要回到登录页
            if (loginWay == 1) {
                // The intent is built against activity but started through context, and the call
                // returns false; any other login way returns true.
                Intent mainIntent = new Intent(activity, WelcomeActivity.class);
                mainIntent.putExtra("isExitToLogin", true);
                context.startActivity(mainIntent);
                return false;
            } else {
                return true;
            }
        } else {
            CustomToast.getInstance(context).ShowToast(context.getResources().
                    getString(R.string.network_invalid));
            return false;
        }
    }

    /*分转元*/
    public static float getRealPrice(int priceCent) {
        // Zero and negative amounts give 0; otherwise the cents are divided by 100, e.g. 1999
        // gives about 19.99 as a float.
        if(priceCent==0){
            return 0.0f;
        }
        if(priceCent<=0){
            return 0f;
        }
        return (float) priceCent / 100;
    }
}
