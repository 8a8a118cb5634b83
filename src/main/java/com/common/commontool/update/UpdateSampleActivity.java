/*
 * Sample screen wiring the update check together. A button click starts an UpdateManagerService
 * thread for a fixed URL and package, with this activity as listener. The listener callback runs
 * on that worker thread, turns the match into an ApkInfo and compares versions, then posts a
 * message to a Handler, so the dialogs are shown on the main thread. Mode "0" opens a
 * VersionUpdateDialog directly. Mode "1" first shows a non-cancelable ForceUpdateDialog whose Ok
 * button leads to the same dialog.
 */
package com.common.commontool.update;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.common.commontool.R;
import com.common.commontool.util.ApkInfoUtil;

import java.util.List;

public class UpdateSampleActivity extends AppCompatActivity implements UpdateManagerService.SAXParserXmlResultListener {
    /**
     * Distinct what codes for the two handler messages; their values carry no other meaning.
     */
    private static final int FORCE_UPDATE   = 444;
    private static final int NORMAL_UPDATE  = 555;

    private Button mUpdateBtn = null;
    private UpdateManagerService mUpdateManagerService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sample);
        mUpdateBtn = (Button) findViewById(R.id.update_button);
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds and starts a new thread, replacing the field's reference to
                // any earlier one.
                mUpdateManagerService = new UpdateManagerService(UpdateSampleActivity.this,
                        "http://192.168.33.31/bookUpdate/3QBookUpdate.xml",
                        "com.children.bookchildrensapp");
                mUpdateManagerService.setSAXParserXmlResultListener(UpdateSampleActivity.this);
                mUpdateManagerService.start();
            }
        });
    }

    /**
     * Runs on the service thread, not the UI thread, and receives null when nothing matched, which
     * getApkInfo maps to null.
     */
    @Override
    public void saxParserXmlResult(ApkData apkResultData) {
        if (mUpdateManagerService != null) {
            ApkInfo apkInfo = mUpdateManagerService.getApkInfo(apkResultData);
            if (apkInfo != null) {
                apkInfo.setImageLogo(R.mipmap.update_logo);
                apkInfo.setApplicationId("com.children.bookchildrensapp");
                checkUpdate(apkInfo);
            }
        }
    }

    @Override
    public void jarParserXmlResule(ApkData apkResultData) {

    }

    @Override
    public void saxParserXmlResultList(List<ApkData> list) {

    }

    /**
     * An update is offered only when a download link exists and the installed version code is
     * lower. For installed 3 and remote 5, a message is sent; for 5 and 5, nothing happens.
     */
    private void checkUpdate(ApkInfo apkInfo) {
        if (apkInfo != null && apkInfo.getDownloadLink() != null) {
            if (mHandler != null &&
                    ApkInfoUtil.getApkVersionCode(this) < apkInfo.getVersionCode()) {
                // Update modes other than "0" and "1" send no message.
                if (apkInfo.getUpdateMode().equals("0")) {
                    Message message = mHandler.obtainMessage();
                    message.what = NORMAL_UPDATE;
                    message.obj = apkInfo;
                    mHandler.sendMessage(message);
                } else if (apkInfo.getUpdateMode().equals("1")) {
                    Message message = mHandler.obtainMessage();
                    message.what = FORCE_UPDATE;
                    message.obj = apkInfo;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may show dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NORMAL_UPDATE:
                    ApkInfo apkInfoNormal = (ApkInfo) msg.obj;
                    if (apkInfoNormal != null) {
                        VersionUpdateDialog versionUpdateDialog = VersionUpdateDialog.newInstance(apkInfoNormal);
                        versionUpdateDialog.show(getSupportFragmentManager().beginTransaction(),
                                VersionUpdateDialog.TAG);
                    }
                    break;
                // Builds a force dialog with the remind text, an empty title and the top
                // background. Only the positive button is set, so the negative one is hidden.
                case FORCE_UPDATE:
                    final ApkInfo apkInfoForce = (ApkInfo) msg.obj;
                    if (apkInfoForce != null) {
                        ForceUpdateDialog.Builder builder = new ForceUpdateDialog.Builder(UpdateSampleActivity.this);
                        builder.setMessage(apkInfoForce.getRemind());
                        builder.setTitle("");
                        builder.setTopBackground(R.mipmap.force_update_top_bg);
                        // Because the force dialog cannot be cancelled, this Ok handler is what
                        // closes it. It dismisses the dialog, then shows the VersionUpdateDialog
                        // for the same ApkInfo.
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                VersionUpdateDialog versionUpdateDialog = VersionUpdateDialog.newInstance(apkInfoForce);
                                versionUpdateDialog.show(getSupportFragmentManager().beginTransaction(),
                                        VersionUpdateDialog.TAG);
                            }
                        });
                        ForceUpdateDialog forceUpdateDialog = builder.create();
                        forceUpdateDialog.show();
                        break;
                    }
            }
        }
    };
}
