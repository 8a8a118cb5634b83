/*
 * Drives the app's login flows end to end under Robolectric: each test launches WelcomeActivity,
 * clicks real views, pumps the main looper and then polls with waitFor until a toast, a visibility
 * change or a finishing activity shows that the step is done. Results are checked on screen and
 * also against the shared test server. The server's recorded request lines are searched by count
 * and lastRequest, and its accounts, codes and profiles are seeded or read back. ShareSDK test
 * users are per-test state cleared after every test. Helpers cast and dereference findViewById
 * results directly, so they must be given an activity whose current layout holds those ids.
 */
package com.mimelor.listenxiaoyustory;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.commontool.util.SpTools;
import com.mimelor.listenxiaoyustory.activity.ForgetPasswordActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PhotoEditActivity;
import com.mimelor.listenxiaoyustory.activity.RegisterActivity;
import com.mimelor.listenxiaoyustory.activity.SettingActivity;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.service.EPGHeartService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login jobs, each run from the launcher through the app's own classes against the
 * replacement backend, and the rules they rest on.
 */
public class LoginJobsTest extends AppTest {

    @After
    public void clearHooks() {
        // Runs after every test, so a WeChat or QQ user set by one test can never make another
        // test's third-party login succeed; weChatLogin depends on no user being present when it
        // checks for the refusal.
        ShareSDK.clearTestUsers();
    }

    /** A guest login reaches the home screen; Mine then offers to log in. */
    @Test
    public void guestLogin() {
        MainActivity main = loginAsGuest();
        // A click only posts work, so idle() runs the pending main-looper tasks before the Mine
        // tab's views are read.
        main.findViewById(R.id.btn_my).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.request_login).getVisibility());
        // lastRequest returns the newest matching line, so this checks the most recent login
        // request, not the first one.
        assertTrue(lastRequest("/aaa/ott/login").contains("anonymouslogin=1"));
    }

    /** A wrong password shows the server's description and keeps the login screen; the right one logs in. */
    @Test
    public void phoneLogin() {
        // The account is seeded before launch so the server can answer both the wrong and the
        // right password.
        server.addAccount("13800000003", "right33");
        final WelcomeActivity welcome = launch();
        phoneLogin(welcome, "13800000003", "wrong33");
        // Passes once the latest toast equals the server's description; an earlier toast that was
        // already replaced would not count.
        waitForToast("密码错误");
        assertFalse(welcome.isFinishing());
        assertTrue(welcome.findViewById(R.id.login_button).isShown());
        // After a failed login the form stays in place of the welcome layout, so the welcome
        // layout must remain hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.welecom_layout).getVisibility());

        // login_button is already shown here, so phoneLogin skips tapping phone_login_btn and only
        // retypes both fields.
        phoneLogin(welcome, "13800000003", "right33");
        // The expected text is the edit_user_info string, which the Mine tab shows for an account
        // that has no nickname yet.
        assertEquals(welcome.getString(R.string.edit_user_info), mineName(toMain(welcome)));
        // The trailing "&" stops a longer userid that begins with the same digits from matching.
        assertTrue(lastRequest("/aaa/ott/login").contains("userid=13800000003&"));
        // The default of 1 makes a missing key fail the check; after a phone login the stored
        // value must be 0, while logout expects 1.
        assertEquals(0, SpTools.getInt(welcome, "login_way", 1));
    }

    /** After a phone login the next launch logs in again by itself. */
    @Test
    public void autoLoginOnNextLaunch() {
        server.addAccount("13800000001", "auto11");
        WelcomeActivity first = launch();
        phoneLogin(first, "13800000001", "auto11");
        toMain(first);
        // Counted after the first login, so the second launch can be checked to add exactly one
        // login request.
        int logins = count("/aaa/ott/login?userid=13800000001&");

        // Nothing is typed on this launch; reaching MainActivity and one more login request show
        // the stored credentials were used.
        WelcomeActivity second = launch();
        toMain(second);
        assertEquals(logins + 1, count("/aaa/ott/login?userid=13800000001&"));
    }

    /** Code sent, a wrong code refused, password set, profile saved with an avatar, then logged in. */
    @Test
    public void register() throws Exception {
        String phone = "13800000005";
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.register_btn).performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        // Robolectric only records the started intent, so RegisterActivity is built by hand from
        // that same intent.
        final RegisterActivity register = open(RegisterActivity.class, started).get();

        type(register, R.id.phone_no_edittext, phone);
        register.findViewById(R.id.code_button).performClick();
        waitForToast(register.getString(R.string.send_messages_success));
        // The code is taken from the server so the test never hard-codes it.
        String code = server.lastCode(phone);

        // Picks a code that always differs from the real one: when the real code is 111111 it
        // types 222222, otherwise it types 111111.
        type(register, R.id.code_edittext, code.equals("111111") ? "222222" : "111111");
        register.findViewById(R.id.next_button).performClick();
        waitForToast(register.getString(R.string.submit_verification_failed));
        // A refused code must not reveal the password step.
        assertEquals(View.GONE, register.findViewById(R.id.password_layout).getVisibility());
        type(register, R.id.code_edittext, code);
        register.findViewById(R.id.next_button).performClick();
        waitForVisible(register, R.id.password_layout);

        type(register, R.id.password_edittext, "fish55");
        type(register, R.id.sure_password_edittext, "fish55");
        register.findViewById(R.id.register_button).performClick();
        waitForVisible(register, R.id.personal_info_layout);

        type(register, R.id.user_name_edit, "小鱼");
        register.findViewById(R.id.user_age_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2015, 5, 1) is June 1, which the profile check
        // below expects as "2015-06-01".
        picker.updateDate(2015, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        register.findViewById(R.id.user_girl).performClick();

        // Storage is reported mounted and write permission granted before the avatar tap; this
        // test does not cover the unmounted or denied cases.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.findViewById(R.id.sm_user_icon).performClick();
        PhotoEditActivity photo = next(register, PhotoEditActivity.class);
        photo.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        // Hands the gallery result back to PhotoEditActivity through the intent it started, with
        // the file from picture() as the data URI.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        idle();

        register.findViewById(R.id.listen_button).performClick();
        // The profile save finishes RegisterActivity; finishing polls isFinishing until that
        // happens.
        waitFor("registration finished", finishing(register));
        assertEquals(RegisterActivity.REGISTER_RESULT_CODE, shadowOf(register).getResultCode());
        Map<String, String> profile = server.profile(phone);
        assertEquals("小鱼", profile.get("nickname"));
        // "1" is the value the server stores after the user_girl choice.
        assertEquals("1", profile.get("sex"));
        assertEquals("2015-06-01", profile.get("birthday"));
        assertNotNull(profile.get("avatar"));

        // Passes RegisterActivity's result code and intent back to the welcome screen under the
        // intent that started it, which is what lets the welcome screen go on to log in.
        shadowOf(welcome).receiveResult(started, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("小鱼", mineName(toMain(welcome)));
        assertTrue(lastRequest("/aaa/ott/login").contains("userid=" + phone + "&"));
    }

    /** A reset password (code sent to a registered number) then logs in. */
    @Test
    public void resetPassword() {
        String phone = "13800000006";
        server.addAccount(phone, "old666");
        WelcomeActivity welcome = launch();
        // The forget-password link sits on the phone login form, so that form is opened first.
        welcome.findViewById(R.id.phone_login_btn).performClick();
        idle();
        welcome.findViewById(R.id.forget_password_tv).performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, started).get();

        type(forget, R.id.forget_phone_no_edittext, phone);
        forget.findViewById(R.id.forget_code_button).performClick();
        waitForToast(forget.getString(R.string.send_messages_success));
        type(forget, R.id.forget_code_edittext, server.lastCode(phone));
        type(forget, R.id.forget_password_edittext, "new666");
        type(forget, R.id.forget_sure_password_edittext, "new666");
        forget.findViewById(R.id.reset_password_button).performClick();
        waitFor("password reset", finishing(forget));

        shadowOf(welcome).receiveResult(started, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        toMain(welcome);
        // After the reset the stored password must be the new one, which shows the login used it.
        assertEquals("new666", SpTools.getString(welcome, "password", ""));
    }

    /** Sign-in is refused by default; with a supplied WeChat user it logs in and completes the profile. */
    @Test
    public void weChatLogin() {
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.wx_login_btn).performClick();
        // No test user is set yet, so sign-in is refused and the authorize_login_cancel toast
        // appears.
        waitForToast(welcome.getString(R.string.authorize_login_cancel));
        // Two seconds of looper time give any late callback a chance to run, so the checks below
        // would catch a login that started anyway.
        idleFor(2);
        assertFalse(welcome.isFinishing());
        // Third-party logins send a userid beginning with WX; a count of 0 shows none reached the
        // server.
        assertEquals(0, count("/aaa/ott/login?userid=WX"));

        // The avatar URL points at the test server, so the image fetch stays local.
        ShareSDK.setTestUser(Wechat.NAME, "wx4", "微信小鱼", server.url("/img/cover/4.png"));
        welcome.findViewById(R.id.wx_login_btn).performClick();
        assertEquals("微信小鱼", mineName(toMain(welcome)));
        // The profile is completed after MainActivity opens, so it is polled rather than checked
        // at once.
        waitFor("profile completed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> p = server.profile("WXwx4");
                return p != null && p.get("avatar") != null;
            }
        });
        assertEquals("微信小鱼", server.profile("WXwx4").get("nickname"));
    }

    /** A QQ user logs in under its own prefix, and the app asks for QQ's larger avatar. */
    @Test
    public void qqLogin() {
        // The avatar is given with a trailing 40; the test expects the app to fetch the same path
        // ending in 100.
        ShareSDK.setTestUser(QQ.NAME, "qq4", "QQ小鱼", server.url("/qq/avatar/40"));
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.qq_login_btn).performClick();
        toMain(welcome);
        // QQ logins name the source and the account in separate parameters instead of a prefixed
        // userid.
        assertTrue(lastRequest("/aaa/ott/login").contains("accountSource=QQ&thirdPartAccount=qq4&"));
        waitFor("larger avatar fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("GET /qq/avatar/100") > 0;
            }
        });
    }

    /** Log out from Settings: the server is told, and the login screen comes back without logging in. */
    @Test
    public void logout() {
        server.addAccount("13800000030", "bye300");
        WelcomeActivity welcome = launch();
        phoneLogin(welcome, "13800000030", "bye300");
        MainActivity main = toMain(welcome);
        // Makes the ActivityManager list the heartbeat service as running, so the stop request
        // checked below can be observed.
        markRunning(EPGHeartService.class);
        main.findViewById(R.id.btn_my).performClick();
        idle();
        AdapterView<?> menu = (AdapterView<?>) main.findViewById(R.id.menu_gridView);
        // Position 3 of the Mine menu grid must be the Settings entry, since the next step expects
        // SettingActivity to have been started.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        final SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.btn_exit).performClick();
        idle();
        // btn_exit opens a confirmation dialog; its commit button carries out the logout.
        settingsDialogButton(settings).performClick();
        idle();

        // getNextStoppedService shows the app asked for the heartbeat service to be stopped.
        assertEquals(EPGHeartService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The default here is 0, so the check fails unless logout wrote 1.
        assertEquals(1, SpTools.getInt(settings, "login_way", 0));
        final WelcomeActivity again = next(settings, WelcomeActivity.class);
        waitFor("logout reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("GET /epg/offline") > 0;
            }
        });
        // Login requests are counted before and after three seconds of idling, to show the new
        // welcome screen does not log in by itself.
        int logins = count("/aaa/ott/login");
        idleFor(3);
        assertEquals(logins, count("/aaa/ott/login"));
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.phone_login_btn).isShown());
    }

    /** The heartbeat logs in again before the token runs out and hands on the new token. */
    @Test
    public void heartbeatRefreshesToken() {
        MainActivity main = loginAsGuest();
        // The guest login started EPGHeartService; Robolectric only records that start, so the
        // service is built and started by hand with the same intent.
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(EPGHeartService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(EPGHeartService.class, intent).create().startCommand(0, 1);
        final String old = ServersParam.getInstance().getUserToken();
        final int logins = count("/aaa/ott/login");
        // Tokens are expired on the server after the old token and login count are saved.
        server.expireTokens();

        // Moves the main looper clock forward four minutes at once, running any delayed heartbeat
        // tasks due within that time without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(240, TimeUnit.SECONDS);
        waitFor("token refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !old.equals(ServersParam.getInstance().getUserToken());
            }
        });
        // Exactly one new login shows the refresh happened once.
        assertEquals(logins + 1, count("/aaa/ott/login"));
    }

    /** PhoneLoginFragment's checks: a bad number or password is refused with its message, before any request. */
    @Test
    public void phoneLoginChecks() {
        WelcomeActivity welcome = launch();
        // Every request under /aaa/ is counted, and the final check compares against this number
        // to show none was sent.
        int before = count("/aaa/");
        // A ten-digit number is refused at once; the toast is read without waiting because these
        // checks run inside the click.
        EditText number = phoneLogin(welcome, "1380000000", "good123");
        assertEquals(welcome.getString(R.string.user_id_error), ShadowToast.getTextOfLatestToast());
        // A refused number also clears the number field.
        assertEquals("", number.getText().toString());

        // Eleven digits alone are not enough: a number starting 154 is refused as well.
        phoneLogin(welcome, "15400000000", "good123");
        assertEquals(welcome.getString(R.string.user_id_error), ShadowToast.getTextOfLatestToast());

        EditText password = (EditText) welcome.findViewById(R.id.password_edittext);
        // Five characters gives password_length and leaves the password in place.
        phoneLogin(welcome, "13800000009", "abc12");
        assertEquals(welcome.getString(R.string.password_length), ShadowToast.getTextOfLatestToast());
        assertEquals("abc12", password.getText().toString());

        // A password with a space gives password_error and clears the field, unlike the too-short
        // case.
        phoneLogin(welcome, "13800000009", "abc 123");
        assertEquals(welcome.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());

        idleFor(2);
        assertEquals(before, count("/aaa/"));
    }

    /** RegisterActivity's checks: a registered number gets no code, and "next" needs the agreement ticked. */
    @Test
    public void registerChecks() {
        server.addAccount("13800000007", "have777");
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.register_btn).performClick();
        RegisterActivity register = next(welcome, RegisterActivity.class);
        type(register, R.id.phone_no_edittext, "13800000007");
        register.findViewById(R.id.code_button).performClick();
        // The server already has this number, so the account_registerd toast is expected and no
        // code is requested.
        waitForToast(register.getString(R.string.account_registerd));
        assertEquals(0, count("sendVerificationCode?mobile=13800000007&"));

        type(register, R.id.phone_no_edittext, "13800000008");
        register.findViewById(R.id.code_button).performClick();
        waitForToast(register.getString(R.string.send_messages_success));
        // The agreement starts ticked; this tap unticks it, so "next" is refused with
        // agree_content.
        register.findViewById(R.id.agree_img).performClick();
        type(register, R.id.code_edittext, server.lastCode("13800000008"));
        register.findViewById(R.id.next_button).performClick();
        assertEquals(register.getString(R.string.agree_content), ShadowToast.getTextOfLatestToast());
        idleFor(1);
        // One second of idling is allowed before checking that no verification request went out
        // for this number.
        assertEquals(0, count("&mobile=13800000008&areRanSun"));
    }

    /** A start-up step that fails (the login server cannot be reached) ends in the failure toast. */
    @Test
    public void unreachableServerShowsFailure() {
        WelcomeActivity welcome = launch();
        // The port is kept before stopping the server, then used as the HTTP proxy, so requests
        // fail to connect instead of going to any real host.
        int port = server.port();
        server.stop();
        server = null;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            welcome.findViewById(R.id.anonymous_login_tv).performClick();
            waitForToast(welcome.getString(R.string.login_failed));
            assertEquals(View.GONE, welcome.findViewById(R.id.welecom_layout).getVisibility());
            assertFalse(welcome.isFinishing());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // ---- helpers ----

    private static WelcomeActivity launch() {
        // A null intent launches the activity with its default intent.
        return open(WelcomeActivity.class, null).get();
    }

    /** Opens the phone login form if needed, types the number and password and taps login; returns the number field. */
    private static EditText phoneLogin(WelcomeActivity welcome, String number, String password) {
        // The form is opened when login_button is absent, hidden, or inside a hidden parent; the
        // null check comes first so the later calls cannot throw.
        if (welcome.findViewById(R.id.login_button) == null
                || welcome.findViewById(R.id.login_button).getVisibility() != View.VISIBLE
                || !welcome.findViewById(R.id.login_button).isShown()) {
            welcome.findViewById(R.id.phone_login_btn).performClick();
            idle();
        }
        EditText field = (EditText) welcome.findViewById(R.id.user_id_edittext);
        field.setText(number);
        ((EditText) welcome.findViewById(R.id.password_edittext)).setText(password);
        welcome.findViewById(R.id.login_button).performClick();
        return field;
    }

    private static MainActivity toMain(WelcomeActivity welcome) {
        // Waits for WelcomeActivity to finish, then builds the MainActivity it started.
        waitFor("login", finishing(welcome));
        return next(welcome, MainActivity.class);
    }

    /** The name the Mine tab shows. */
    private static String mineName(MainActivity main) {
        main.findViewById(R.id.btn_my).performClick();
        idle();
        return ((TextView) main.findViewById(R.id.tv_user_info_name)).getText().toString();
    }

    /**
     * Wraps isFinishing as a condition that waitFor can poll.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast followed by another one
                // is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForVisible(final Activity activity, final int id) {
        waitFor("view shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks only the view's own visibility, not whether its parents are shown.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Sets text directly with no focus or key events; TextWatchers on the field still fire.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        // Runs only the tasks already due; the looper clock is not moved forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Each second is ten steps, each moving looper time 100 ms and sleeping 10 ms so
        // background threads can post results; idleFor(2) is 20 steps, 2 s of looper time and
        // about 200 ms of real time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** How many requests the server saw whose line contains the text. */
    private static int count(String text) {
        int n = 0;
        for (String line : server.requests()) {
            // A plain substring match: "/aaa/" counts every request under that path, and a line is
            // counted once however often the text occurs.
            if (line.contains(text)) n++;
        }
        return n;
    }

    private static String lastRequest(String path) {
        // Copied before reversing so the server's own list is not reordered; the loop then finds
        // the last matching line first.
        List<String> lines = new ArrayList<String>(server.requests());
        Collections.reverse(lines);
        for (String line : lines) {
            if (line.contains(path)) return line;
        }
        // An empty string when nothing matches, so the callers' contains checks fail instead of
        // throwing.
        return "";
    }

    /** A picture in the gallery, as the picker would hand it back. */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writes a blank 320x240 RGB PNG into the app's cache directory.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Tells the activity manager that the service runs, as the system does once it is started. */
    private static void markRunning(Class<? extends Service> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole running list with this one service.
        shadowOf(am).setServices(Collections.singletonList(info));
    }

    private static View settingsDialogButton(SettingActivity settings) {
        // The tag must match the one under which SettingActivity shows the dialog; if it does not,
        // dialog is null and the next line throws.
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("SettingActivity");
        return dialog.getView().findViewById(R.id.btn_dialog_commit);
    }
}
