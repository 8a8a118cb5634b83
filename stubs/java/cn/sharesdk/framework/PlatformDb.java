/*
 * Replacement for ShareSDK's PlatformDb, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.framework;

/**
 * The signed-in platform user. All fields are null while nobody is signed in.
 */
public class PlatformDb {
    String userId = null;
    String userName = null;
    String userIcon = null;
    String userGender = null;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /**
     * @return "m", "f", or null when unknown
     */
    public String getUserGender() {
        return userGender;
    }
}
