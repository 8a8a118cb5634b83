/*
 * Replacement for ShareSDK's PlatformActionListener, written from the app's calls, not the SDK's code.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Result of a platform action (sign-in or share), always delivered on the main thread.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
