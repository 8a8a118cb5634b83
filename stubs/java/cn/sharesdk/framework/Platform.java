/*
 * Replacement for ShareSDK's Platform, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A share/sign-in platform. The platform apps and their servers do not exist here, so sign-in
 * answers "not signed in" (onCancel) unless a test supplied a user through
 * {@link ShareSDK#setTestUser(String, String, String, String)}.
 */
public class Platform {
    /** Action code of a user-info (sign-in) request. */
    public static final int ACTION_USER_INFOR = 8;
    /** Action code of a share. */
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener = null;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Chooses between the platform app and its web page for sign-in. Neither exists here, so the
     * choice changes nothing.
     */
    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return mDb.userId != null;
    }

    public void removeAccount(boolean removeCookie) {
        mDb.userId = null;
        mDb.userName = null;
        mDb.userIcon = null;
        mDb.userGender = null;
    }

    /**
     * Signs in if needed and fetches the user. The listener is called later on the main thread:
     * onComplete with this platform (its db holding the user) when a test user is set for this
     * platform, onCancel otherwise.
     */
    public void showUser(String account) {
        // The account argument is ignored and the user comes only from the test table, whereas
        // ShareSDK's showUser asks the platform for that account, or for the signed-in one when it
        // is null.
        final String[] user = ShareSDK.getTestUser(mName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener listener = mListener;
                // onError is never called here: a missing test user always ends in onCancel, while
                // ShareSDK reports a failed sign-in or request through onError.
                if (user == null) {
                    if (listener != null) {
                        listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                    return;
                }
                mDb.userId = user[0];
                mDb.userName = user[1];
                mDb.userIcon = user[2];
                if (listener != null) {
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("id", user[0]);
                    result.put("nickname", user[1]);
                    result.put("icon", user[2]);
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, result);
                }
            }
        });
    }

    /**
     * The content of one share, as handed to ShareContentCustomizeCallback.
     */
    public static class ShareParams {
        private final HashMap<String, Object> mParams;

        public ShareParams(HashMap<String, Object> params) {
            mParams = params;
        }

        public String getTitle() {
            return (String) mParams.get("title");
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public String getUrl() {
            return (String) mParams.get("url");
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }
    }
}
