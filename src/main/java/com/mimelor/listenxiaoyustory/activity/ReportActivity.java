/*
 * Report form. initData reads the program and media type from the intent, and initView adds one
 * radio button per reason from report_types. submitReport checks the form, fills the report URL
 * pattern from IndexDB and sends it as a GET tagged TAG. The request's listener decides the
 * outcome and closes the screen only on a confirmed success.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.register.ResponseUserInfo;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.util.CommonUtil;
import com.mimelor.retrofit.HttpRequest;
import com.mimelor.retrofit.RetrofitClient;
import com.mimelor.retrofit.interfaces.Listener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 举报界面: opened from the share panel with the program ("program") and its media type
 * ("mediaType": 4 single, 5 album). The user picks a reason, may describe it, leaves a phone
 * number and submits to the index's report URL.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, Constants {
    private static final String TAG = "ReportActivity";

    private ProgramInfoData mProgramInfoData = null;
    /**
     * Stays 0 when the extra is missing and is then sent as 0.
     */
    private int mMediaType = 0;

    private TextView mTitleTv = null;           //标题
    private ImageView mBackIv = null;           //返回
    private TextView mProgramNameTv = null;     //被举报的节目
    private RadioGroup mReportTypeGroup = null; //举报原因
    private EditText mReasonEt = null;          //举报描述
    private EditText mPhoneEt = null;           //联系电话
    private TextView mReportDespTv = null;      //举报说明
    private Button mSubmitBtn = null;           //提交

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
    }

    @Override
    protected final void initData() {
        // Null when no program was passed. initView then leaves the name empty, and submitReport
        // sends 0 as the id.
        mProgramInfoData = (ProgramInfoData) getIntent().getSerializableExtra("program");
        mMediaType = getIntent().getIntExtra("mediaType", 0);
    }

    @Override
    protected final void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(R.string.report_title);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mProgramNameTv = (TextView) findViewById(R.id.tv_report_program);
        if (mProgramInfoData != null) {
            mProgramNameTv.setText(mProgramInfoData.getVideoName());
        }

        // One radio button per reason, in the order of the array.
        mReportTypeGroup = (RadioGroup) findViewById(R.id.rg_report_type);
        String[] reportTypes = getResources().getStringArray(R.array.report_types);
        for (int i = 0; i < reportTypes.length; i++) {
            // The buttons get no id from this code. submitReport finds the checked one through the
            // group and sends its text, not its index.
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(reportTypes[i]);
            mReportTypeGroup.addView(radioButton);
        }

        mReasonEt = (EditText) findViewById(R.id.et_report_reason);
        mPhoneEt = (EditText) findViewById(R.id.et_report_phone);
        mReportDespTv = (TextView) findViewById(R.id.tv_report_desp);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected final void setListener() {
        mBackIv.setOnClickListener(this);
        mReportDespTv.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_report_desp:
                // The report text (assets/report/chinese.txt) is shown by the statement screen.
                Intent intent = new Intent(this, CopyrightActivity.class);
                intent.putExtra(STATEMENT_TYPE, REPORT_DESP);
                startActivity(intent);
                break;

            case R.id.btn_submit:
                submitReport();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the form and sends the report.
     */
    private void submitReport() {
        // The checks run in order: a reason, a phone number that is not empty once spaces are
        // removed, a valid mobile number, then a usable report URL. The first failure shows its
        // toast and stops the submit.
        int checkedId = mReportTypeGroup.getCheckedRadioButtonId();
        if (checkedId == View.NO_ID) {
            mToast.ShowToast(R.string.report_type_null_tips);
            return;
        }
        String phone = StringUtil.removeSpaceString(mPhoneEt.getText().toString());
        if (StringUtil.isNull(phone)) {
            mToast.ShowToast(R.string.input_telephone_number);
            return;
        }
        if (!CommonUtil.isMobileNO(phone)) {
            mToast.ShowToast(R.string.user_id_error);
            return;
        }

        // When getBaseFormatUrl yields null, the URL cannot be built and the report fails at once.
        String reportUrl = new IndexDB(mContext).queryBykey(IndexDB.REPORT_URL_KEY);
        String format = CommonUtil.getBaseFormatUrl(reportUrl, REPORT_REQUEST_URL);
        if (format == null) {
            mToast.ShowToast(R.string.report_failed);
            return;
        }
        RadioButton checkedButton = (RadioButton) mReportTypeGroup.findViewById(checkedId);
        String reportType = checkedButton.getText().toString();
        String reportReason = mReasonEt.getText().toString().trim();
        int activityId = mProgramInfoData == null ? 0 : mProgramInfoData.getVideoId();
        // The pattern's placeholders must follow this order: token, phone, reason type,
        // description, program id, media type. Only the two free-text values are URL-encoded, and
        // an empty description is sent as an empty value.
        String url = String.format(format, ServersParam.getInstance().getUserToken(), phone,
                encode(reportType), encode(reportReason), activityId, mMediaType);

        // CustomToast reuses one Toast, so the result toast replaces this one in place.
        mToast.ShowToast(R.string.feedback_waiting);
        // A repeated submit replaces the earlier request instead of sending two.
        RetrofitClient.getInstance().cancel(TAG);
        // The TAG on the request is what lets cancel(TAG) find it.
        new HttpRequest.Builder().tag(TAG).url(url).build().get(ResponseUserInfo.class, new Listener<ResponseUserInfo>() {
            @Override
            public void onSuccess(ResponseUserInfo result) {
                super.onSuccess(result);
                // Only a result of 1 counts as success; a refused report keeps the screen open.
                if (result.getResult() != 1) {
                    mToast.ShowToast(R.string.report_failed);
                    return;
                }
                mToast.ShowToast(R.string.report_success);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Any error shows the same failure toast and leaves the form filled in for another
                // try.
                mToast.ShowToast(R.string.report_failed);
            }
        });
    }

    /**
     * Query value in UTF-8 URL encoding, so text with "&" or "#" cannot break the URL.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to the raw text is not reached
            // in practice.
            return value;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any request still pending under TAG, so its result is not handled after the screen
        // is destroyed.
        RetrofitClient.getInstance().cancel(TAG);
    }
}
