/*
 * Replacement for ShareSDK's ShareSDK entry class, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();
    private static final HashMap<String, String[]> sTestUsers = new HashMap<String, String[]>();

    /**
     * @param name a platform NAME, e.g. Wechat.NAME
     * @return the one Platform object kept for that name
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        // Any name, even one that no platform has, gets a new Platform here, unlike ShareSDK,
        // which gives null for a name it does not know.
        if (platform == null) {
            platform = new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Test hook: makes sign-in on the named platform succeed with this user until
     * {@link #clearTestUsers()}. Without it every sign-in is cancelled (not signed in).
     */
    public static synchronized void setTestUser(String platformName, String userId, String nickname,
                                                String iconUrl) {
        sTestUsers.put(platformName, new String[]{userId, nickname, iconUrl});
    }

    /**
     * Test hook: removes every test user and signs every platform out.
     */
    public static synchronized void clearTestUsers() {
        sTestUsers.clear();
        for (Platform platform : sPlatforms.values()) {
            platform.removeAccount(true);
        }
    }

    static synchronized String[] getTestUser(String platformName) {
        return sTestUsers.get(platformName);
    }
}
