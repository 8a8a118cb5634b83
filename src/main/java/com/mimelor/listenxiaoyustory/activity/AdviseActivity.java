/*
 * Collects a feedback text and a contact, optionally with images picked in an ImagePickerView, and
 * posts them as a form to the feedback URL from the customer info. submitAdvise requires both
 * fields to be non-empty, then either posts at once or first uploads every selected image through
 * submitAllImage and submitImage. Each successful upload adds its returned URL to mImageUrlList.
 * Once that list is as long as mSelectImages, getAllImageUrl turns it into a JSON array string,
 * and submitFeedback sends it as pictureJson. mUploadBatch numbers each round of uploads, so
 * callbacks from an earlier round are dropped.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.commontool.util.SpTools;
import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.common.SpConstants;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.mimelor.listenxiaoyustory.datas.register.ResponseUserInfo;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.listenxiaoyustory.widget.ImagePickerView;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ImageItem;

/**
 * 意见反馈界面
 */

public class AdviseActivity extends BaseActivity implements View.OnClickListener, Constants, SpConstants {
    private static final String TAG = AdviseActivity.class.getSimpleName();
    /**
     * Request code whose results onActivityResult forwards to the picker.
     */
    private static final int TAKE_PICTURE = 0x000001;

    private TextView mTitleTv = null;               //标题
    private ImageView mBackIv = null;               //back
    private EditText mAdviseContentEt = null;       //反馈文本
    private EditText mUserIdEt = null;              //联系方式
    private Button mSubmitBtn = null;               //提交
    /**
     * Display only: the counter shows the length against 200 and never limits the input.
     */
    private TextView mTxtCount = null;              //有效的描述字数（最多200）

    private TextView mImageCount = null;             //图片个数数量

    /**
     * 各个模块的url
     */
    private CustomerInfoData mCustomerInfoData = null;
    private ImagePickerView mImagePickerView = null;        //上传的图片

    /**
     * Replaced by the picker's own list in hasAddImages; its size is the number of uploads a round
     * must finish.
     */
    private ArrayList<ImageItem> mSelectImages = null;      // 选择的图片
    /**
     * Cleared at the start of each upload round and filled in the order the uploads succeed, not
     * in the order they were selected.
     */
    private List<String> mImageUrlList = null;              //上传后的图片url
    /**
     * Incremented once per round; each upload captures the value current when it starts.
     */
    private int mUploadBatch = 0;                           //当前图片上传批次


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
    }

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_advise;
    }

    @Override
    protected final void initData() {
        super.initData();

        mCustomerInfoData = ServersParam.getInstance().getCustomerInfoData();
        mSelectImages = new ArrayList<>();
        mImageUrlList = new ArrayList<>();
    }

    @Override
    protected final void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(R.string.advise);

        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mAdviseContentEt = (EditText) findViewById(R.id.et_advise_content);
        mUserIdEt = (EditText) findViewById(R.id.et_user_id);
        // Prefilled from saved login data, so the contact field is empty unless login_way is 0.
        mUserIdEt.setText(initUserId());

        mTxtCount = (TextView) findViewById(R.id.tv_text_length);
        mImageCount = (TextView) findViewById(R.id.tv_image_count);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mImagePickerView = (ImagePickerView) findViewById(R.id.ImagePickerView);
    }

    @Override
    protected final void setListener() {
        mBackIv.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        /**
         *反馈文本监听器
         */
        mAdviseContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Past 200 characters only a toast appears; the text is left as typed.
                mTxtCount.setText(s.length() + "/200");
                if (s.length() > 200) {
                    mToast.ShowToast(R.string.tips_report3);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns from being stopped, so the picker reloads its selection
        // and the image counter is refreshed against 5.
        mImagePickerView.reLoading();
        mImageCount.setText(mImagePickerView.getSelectImages().size() + "/5");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:      //back
                finish();
                break;

            case R.id.btn_submit:                                               //提交feedback
                submitAdvise();
                break;

            default:
                break;
        }
    }

    /**
     * Takes the picker's current selection as mSelectImages; true only when it is non-null and
     * non-empty.
     */
    private boolean hasAddImages() {
        mSelectImages.clear();
        mSelectImages = mImagePickerView.getSelectImages();
        if (mSelectImages != null && mSelectImages.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 提交意见的信息：含图片的上传和反馈数据上传
     */
    private void submitAdvise() {
        // Both fields are trimmed and passed through removeSpaceString before these checks.
        if (StringUtil.isNull(getAdviseContent())) {    //反馈内容为空
            mToast.ShowToast(R.string.content_null_tips);
            return;
        } else if (StringUtil.isNull(getUserId_2())) { //联系方式为空
            mToast.ShowToast(R.string.contract_null_tips);
            return;
        } else {
            // The waiting toast shows before any request is sent; success or failure is reported
            // by later toasts from the callbacks.
            mToast.ShowToast(R.string.feedback_waiting);
            if (hasAddImages() == true) {
                submitAllImage();                                               //首先提交图片
            } else {
                submitFeedback(null);                              //直接提交反馈数据
            }
        }
    }

    /**
     * submit feedback
     *
     * @param strImageUrls 图片url的json数组，无图片时为null
     */
    private void submitFeedback(final String strImageUrls) {

        if (mCustomerInfoData != null) {

            String strAddFeedbackBaseUrl = mCustomerInfoData.getAddAppFeedbackUrl();
            // The query template has a userToken placeholder and a fixed type, and the result then
            // goes through getTokenUrl.
            String feedbsckUrl = CommonUtil.getBaseFormatUrl(strAddFeedbackBaseUrl, "userToken=%1$s&type=AndroidMobile");
            String feedbackTokenUrl = CommonUtil.getTokenUrl(feedbsckUrl);

            Map<String, String> feedbackParams = new HashMap<>();
            feedbackParams.put("description", getAdviseContent());
            feedbackParams.put("contact", getUserId_2());
            feedbackParams.put("appName", "XiaoYuApp");
            // Null when there are no images; HashMap accepts a null value.
            feedbackParams.put("pictureJson", strImageUrls);

            // The whole token URL is UTF-8 encoded before the request is built.
            String encodeUrl = StringUtil.urlEncodeUtf8(feedbackTokenUrl);

            RetrofitClient.getInstance().cancel(TAG);
            new HttpRequest.Builder().tag(TAG).url(encodeUrl).params(feedbackParams).build()
                    .postForm(String.class, new Listener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            mToast.ShowToast(R.string.feedback_success);
                            // On success the screen closes and the picker's image list is cleared.
                            finish();
                            mImagePickerView.cleanImageList();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            mToast.ShowToast(R.string.feedback_failed);
                        }
                    });

        }
    }

    /**
     * 提交所有的图片
     */
    private void submitAllImage() {
        if (mCustomerInfoData != null) {
            IndexDB indexDb = new IndexDB(mContext);
            // The upload URL comes from the local IndexDB under "uploadFileUrl", not from the
            // customer info, though a null customer info still blocks the upload.
            String strBaseUrl = indexDb.queryBykey("uploadFileUrl");
            String imageTokenUrl = CommonUtil.getBaseFormatUrl(strBaseUrl, "userToken=%1$s&type=AndroidMobile");
            imageTokenUrl = CommonUtil.getTokenUrl(imageTokenUrl);
            // A null token URL gives a failure toast, starts no upload and leaves the batch number
            // as it was.
            if (imageTokenUrl != null) {
                // Incremented before any request starts, so every upload in this round captures
                // the new value.
                mUploadBatch++;
                mImageUrlList.clear();
                // One upload per selected image, all started together; results come back
                // asynchronously and in any order.
                for (int i = 0; i < mSelectImages.size(); i++) {
                    submitImage(new File(mSelectImages.get(i).getImagePath()), imageTokenUrl);
                }
            } else {
                mToast.ShowToast(R.string.feedback_failed);
            }
        }
    }

    /**
     * 提交图片
     */
    private void submitImage(File file, String baseUrl) {
        String encodedUrl = StringUtil.urlEncodeUtf8(baseUrl);
        // Snapshot of the round this upload belongs to, compared when the callback arrives.
        final int batch = mUploadBatch;
        new HttpRequest.Builder().url(encodedUrl).build().uploadFile("file", file, ResponseUserInfo.class, new Listener<ResponseUserInfo>() {
            @Override
            public void onSuccess(ResponseUserInfo responseUserInfo) {
                super.onSuccess(responseUserInfo);
                // If round 1 is retried as round 2, a late success from round 1 sees 1 != 2 and
                // returns without touching the list for round 2.
                if (batch != mUploadBatch) {
                    return;
                }
                mImageUrlList.add(responseUserInfo.getResultObj());
                // Feedback goes out only when every upload has succeeded. If one upload fails, the
                // count never matches and the error toast is the only outcome; the next attempt
                // starts from an empty mImageUrlList.
                if (mImageUrlList.size() == mSelectImages.size()) {
                    String imagUrls = getAllImageUrl(mImageUrlList);
                    submitFeedback(imagUrls);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Each failed upload shows its own toast.
                mToast.ShowToast(R.string.feedback_failed);
            }
        });
    }

    /**
     * 把图片url拼接成json数组字符串
     */
    private String getAllImageUrl(List<String> urlList) {
        // For ["a","b"] the loop builds ["a","b"], quoting each entry with a comma between them.
        // An empty list gives "[]".
        String strUrl = "[";
        for (int index = 0; index < urlList.size(); index++) {
            // The last entry gets no trailing comma.
            if (index == urlList.size() - 1) {
                strUrl = strUrl + "\"" + urlList.get(index) + "\"";
                continue;
            }
            strUrl = strUrl + "\"" + urlList.get(index) + "\"" + (",");
        }
        strUrl = strUrl + "]";
        return strUrl;
    }

    /**
     * 获取userID
     */
    private String initUserId() {
        // Defaults to 1 when the key is missing, so only a stored 0 fills in the userId.
        int loginWay = SpTools.getInt(this, "login_way", 1);

        String userId = "";
        if (loginWay == 0) {
            userId = SpTools.getString(this, "userId", "");
        }

        // The stored userId goes through removeSpaceString before filling the contact field.
        return StringUtil.removeSpaceString(userId);
    }

    /**
     * 返回反馈内容
     */
    private String getAdviseContent() {
        String content = "";
        if (mAdviseContentEt != null) {
            content = mAdviseContentEt.getText().toString().trim();
        }

        return StringUtil.removeSpaceString(content);
    }

    /**
     * 返回联系方式
     */
    private String getUserId_2() {
        String content = "";
        if (mUserIdEt != null) {
            content = mUserIdEt.getText().toString().trim();
        }
        return StringUtil.removeSpaceString(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only TAKE_PICTURE results go to the picker; other request codes end after the super
        // call.
        switch (requestCode) {
            case TAKE_PICTURE:
                mImagePickerView.onActivityResult(resultCode);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker's list is cleared when the screen is destroyed, as well as after a successful
        // post.
        mImagePickerView.cleanImageList();
    }
}
