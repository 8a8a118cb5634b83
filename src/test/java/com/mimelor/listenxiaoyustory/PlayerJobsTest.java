/*
 * Robolectric tests that drive AudioPlayerActivity and the one AudioPlayerService built per test
 * against the shared fake `server`, with Robolectric's ShadowMediaPlayer playing media registered
 * by URL. `hostPlayerService` runs before each test: it registers the media, sets wifi, pauses
 * frames and routes every bind to a single service instance. Each test then logs in, opens a story
 * or album episode from a home grid, and acts through `click`, `touch`, `itemClick` and
 * `chooseTimer`, which move the main looper's clock. Checks poll with `waitFor` until the `player`
 * field, screen text, toasts or the server's request log match. State is shared through `player`,
 * `serviceController`, the static `server` and the shadows' global listeners and providers.
 */
package com.mimelor.listenxiaoyustory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.ManuscriptActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.activity.ReportActivity;
import com.mimelor.listenxiaoyustory.activity.SettingActivity;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.widget.CustomSeekbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player jobs: a story or an episode opened from the home screen plays
 * in AudioPlayerService, driven from AudioPlayerActivity; Robolectric's media player stands in for
 * the device's.
 */
public class PlayerJobsTest extends AppTest {

    /**
     * The single service instance whose binder every bind receives; it is created before any
     * activity opens and destroyed after each test.
     */
    private ServiceController<AudioPlayerService> serviceController;
    /**
     * The newest MediaPlayer constructed anywhere in the test, set by the create listener; it
     * stays null until the service builds its first player, which `waitForPlaying` allows for.
     */
    private MediaPlayer player;

    /**
     * The host's part: the media the server hands out are known to the device's player, the network
     * is wifi, and a bind to AudioPlayerService reaches the one service built here, which the system
     * then lists as running.
     */
    @Before
    public void hostPlayerService() {
        Context app = RuntimeEnvironment.getApplication();
        // Frames wait for the looper's clock: otherwise Robolectric moves the clock on at once to the end
        // of the poster's rotation (22 s), and the track with it.
        ShadowChoreographer.setPaused(true);
        // Each MediaPlayer constructed from here on overwrites the field, so checks always look at
        // the most recently built player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        // 180000 ms is three minutes, which `seek` expects to see as "03:00" and halves to 90000
        // for the middle of the track.
        registerMedia(180000);
        // On wifi the mobile-data question is not asked; tests that want it switch to TYPE_MOBILE
        // only after logging in, so login traffic is unaffected.
        useNetwork(ConnectivityManager.TYPE_WIFI);
        Intent intent = new Intent(app, AudioPlayerService.class);
        // Only `create()` is run; the binder comes from a direct `onBind` call on the next line,
        // so the app's own bind never builds a second instance.
        serviceController = Robolectric.buildService(AudioPlayerService.class, intent).create();
        ComponentName name = new ComponentName(app, AudioPlayerService.class);
        // Any `bindService` for this component now receives the binder of the service above, so
        // the activity and the test act on the same instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                serviceController.get().onBind(intent));
        // With this entry, a query of the ActivityManager's running services finds
        // AudioPlayerService.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
    }

    /**
     * The service is destroyed before frames are unpaused, so nothing it posts runs under the
     * normal choreographer; unpausing restores the global shadow state for later tests.
     */
    @After
    public void stopPlayerService() {
        serviceController.destroy();
        ShadowChoreographer.setPaused(false);
    }

    /** A single story from today's picks plays the backend's play URL; play/pause toggles it. */
    @Test
    public void playAndPause() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        // 2004 is the media id of the first of today's picks.
        waitForMedia(2004);
        assertEquals("小蝌蚪找妈妈", text(screen, R.id.title_textview));
        // The icon names run opposite to the state: `button_play` is shown while playing and
        // `button_pause` while paused, as the later checks and `sleepTimer` confirm.
        assertEquals(R.mipmap.button_play, image(screen, R.id.iv_play));

        click(screen, R.id.iv_play);
        waitForPlaying(false);
        waitFor("the play icon", () -> image(screen, R.id.iv_play) == R.mipmap.button_pause);
        click(screen, R.id.iv_play);
        waitForPlaying(true);
    }

    /** Next goes on to the album after the story and plays its first episode; previous comes back. */
    @Test
    public void nextAndPrevious() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        click(screen, R.id.iv_play_next);
        waitForTitle(screen, "野天鹅");
        // 10021 is album 1002, episode 1, by the `album * 10 + n` numbering in `registerMedia`.
        waitForMedia(10021);
        click(screen, R.id.iv_play_previous);
        waitForTitle(screen, "小蝌蚪找妈妈");
        waitForMedia(2004);
    }

    /** Dragging the progress bar to the middle goes on playing from there. */
    @Test
    public void seek() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        // "03:00" is the 180000 ms length registered in setup; the bar is only measured once the
        // length is known.
        waitFor("the length shown", () -> "03:00".equals(text(screen, R.id.tv_end_time)));
        View bar = screen.findViewById(R.id.sb_play_progress);
        // x is the middle of the track between the bar's paddings; pressing 40 px to the left and
        // moving to x makes this a drag rather than a tap on the final point.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x - 40);
        touch(bar, MotionEvent.ACTION_MOVE, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        waitForPlaying(true);
        // 90000 ms is half of 180000; the 5000 ms tolerance covers playback that continues while
        // the helpers wait.
        assertTrue("position " + player.getCurrentPosition(), Math.abs(player.getCurrentPosition() - 90000) < 5000);
        // "01:3" matches any position from 01:30 to 01:39.
        waitFor("the position shown", () -> text(screen, R.id.tv_start_time).startsWith("01:3"));
    }

    /** The mode button goes through repeat all, repeat one and in order, telling the user each. */
    @Test
    public void playModes() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        // Starting from the default mode, each click advances one step: repeat all, then repeat
        // one, then in order.
        click(screen, R.id.iv_play_model);
        assertEquals("列表循环", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_cycle, image(screen, R.id.iv_play_model));
        click(screen, R.id.iv_play_model);
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_repeatonce, image(screen, R.id.iv_play_model));
        // Lets the looper run so the new mode reaches the player before `isLooping` is read.
        settle();
        assertTrue(player.isLooping());
        click(screen, R.id.iv_play_model);
        assertEquals("顺序播放", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_shuffle, image(screen, R.id.iv_play_model));
        settle();
        assertFalse(player.isLooping());
    }

    /** The playlist window expands an album, plays one of its episodes, and loads more stories. */
    @Test
    public void playlistWindow() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        click(screen, R.id.iv_play_list);
        // The playlist is a PopupWindow, so its views come from the latest popup rather than the
        // activity.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        PullToRefreshGridView groups = list.findViewById(R.id.audio_group_list_refresh_gridview);
        assertTrue(texts(groups).containsAll(Arrays.asList("1-小蝌蚪找妈妈", "2-安徒生童话", "3-孔融让梨", "4-十万个为什么")));
        // Exactly four groups exist before more are loaded; `pullDown` later brings the fifth.
        assertEquals(4, groups.getRefreshableView().getAdapter().getCount());

        // Position 1 is the second group, an album, which opens its episode list in the same
        // window.
        itemClick(groups.getRefreshableView(), 1);
        PullToRefreshGridView episodes = list.findViewById(R.id.audio_child_list_refresh_gridview);
        waitFor("the album's episodes", () -> texts(episodes).contains("3-豌豆上的公主"));
        assertEquals("安徒生童话", ((TextView) list.findViewById(R.id.child_title)).getText().toString());
        itemClick(episodes.getRefreshableView(), 2);
        waitForTitle(screen, "豌豆上的公主");
        // 10023 is album 1002, episode 3, matching the item at index 2.
        waitForMedia(10023);

        list.findViewById(R.id.child_back_iamge).performClick();
        // Requests are counted here so `since` sees only those caused by the pull.
        int asked = server.requests().size();
        pullDown(groups);
        waitFor("one more story", () -> texts(groups).contains("5-猴子捞月"));
        // start=4 equals the number of groups already loaded, with a page size of 20; `matches`
        // needs the whole list string, hence the leading and trailing `.*`.
        assertTrue(since(asked).matches(".*GET /epg/programs\\?id=140&usertoken=\\w+&start=4&total=20&.*"));
    }

    /** Tapping the poster shows the story's text from the terminal state; tapping the text hides it. */
    @Test
    public void lyrics() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        click(screen, R.id.center_poster_view);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_lrc).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.center_poster_view).getVisibility());
        assertEquals("小蝌蚪找妈妈\n小蝌蚪一路打听，终于找到了青蛙妈妈。", text(screen, R.id.text_lrc));
        click(screen, R.id.text_lrc);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.center_poster_view).getVisibility());
    }

    /** The manuscript button opens the story's text page from its detail. */
    @Test
    public void manuscript() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        click(screen, R.id.iv_text);
        ManuscriptActivity text = next(screen, ManuscriptActivity.class);
        // The WebView is added to `txt_web_layout` after the page opens, so `webView` may return
        // null on the first polls.
        waitFor("the manuscript page", () -> {
            WebView web = webView(text);
            return web != null && server.url("/page/manuscript?id=2004").equals(shadowOf(web).getLastLoadedUrl());
        });
        assertEquals(View.GONE, text.findViewById(R.id.result_layout).getVisibility());
    }

    /** A 15-minute timer pauses playback once its time has come, at the next minute tick. */
    @Test
    public void sleepTimer() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        // Playback must have visibly moved past "00:00" before the timer is set.
        waitForProgress(screen);
        click(screen, R.id.iv_set_time);
        // Section 1 is 15 minutes, by the `section * 15` rule checked in `timerMinutes`.
        chooseTimer(1);
        long stop = SettingUtil.getAudioStopTime(screen);
        // The stop time is the wall clock plus 15 minutes, within 5 s of the moment checked.
        assertTrue(Math.abs(stop - System.currentTimeMillis() - 15 * 60000L) < 5000);

        // A tick before the stop time must leave playback running.
        tick();
        assertTrue("not yet", player.isPlaying());
        // The wall clock (System.currentTimeMillis) cannot be moved on here: 15 minutes later is the
        // stop time lying 15 minutes further back.
        SettingUtil.setAudioStopTime(screen, stop - 15 * 60000L);
        tick();
        waitForPlaying(false);
        assertEquals("定时时间到，已停止播放", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.button_pause, image(screen, R.id.iv_play));
    }

    /** On mobile data the player asks first; "allow once" starts playing. */
    @Test
    public void mobileDataDialog() throws Exception {
        MainActivity main = loginAsGuest();
        // Mobile data is switched on only after the guest login, so only the player sees it.
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        int asked = server.requests().size();
        AudioPlayerActivity screen = openToday(main, 0);
        waitFor("the network dialog", () -> dialogShowing("网络提示") != null);
        Dialog dialog = dialogShowing("网络提示");
        // No play URL request is made while the question is open; the terminal request waits for
        // the user's answer.
        assertFalse(since(asked).contains("/epg/terminal"));
        // Per the test's description, the button with id `btn_dialog_cancel` is the "allow once"
        // choice, and it starts playback.
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        waitForPlaying(true);
        assertFalse(dialog.isShowing());
        assertEquals("小蝌蚪找妈妈", text(screen, R.id.title_textview));
    }

    /** A story played is saved to the history that Mine shows. */
    @Test
    public void historySavedOnPlay() throws Exception {
        MainActivity main = loginAsGuest();
        AudioPlayerActivity screen = openToday(main, 0);
        waitForPlaying(true);
        // Back leaves the player; `click(main, R.id.btn_my)` then opens Mine, whose recent grid
        // shows the history.
        click(screen, R.id.iv_back);
        click(main, R.id.btn_my);
        waitFor("the history in Mine", () -> {
            View grid = main.findViewById(R.id.recently_gridView);
            return grid != null && texts(grid).contains("小蝌蚪找妈妈");
        });
    }

    /** A signed-in user collects the story playing, and can take it back. */
    @Test
    public void collect() throws Exception {
        // The account must exist in the fake server before the phone login can succeed.
        server.addAccount("13800138000", "abc123");
        MainActivity main = loginWithPhone("13800138000", "abc123");
        AudioPlayerActivity screen = openToday(main, 0);
        waitForPlaying(true);
        click(screen, R.id.iv_collection);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.play_icon_collection_sel, image(screen, R.id.iv_collection));
        click(screen, R.id.iv_collection);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.play_icon_collection, image(screen, R.id.iv_collection));
    }

    /** Share fetches the share page and shows the panel; its report entry sends a report. */
    @Test
    public void shareAndReport() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        int asked = server.requests().size();
        click(screen, R.id.iv_share);
        waitFor("the share panel", () -> dialogShowing("举报") != null);
        // pid=2004 ties the share request to the story playing.
        assertTrue(since(asked).matches(".*GET /epg/share\\?.*&pid=2004&.*"));
        Dialog panel = dialogShowing("举报");
        assertTrue(texts(panel.getWindow().getDecorView()).contains("Wechat"));
        findText(panel.getWindow().getDecorView(), "举报").performClick();

        // The report screen is started by the app but not created by Robolectric, so it is opened
        // by hand from the recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        ReportActivity report = open(ReportActivity.class, intent).get();
        assertEquals("小蝌蚪找妈妈", text(report, R.id.tv_report_program));
        RadioGroup reasons = report.findViewById(R.id.rg_report_type);
        reasons.getChildAt(0).performClick();
        ((EditText) report.findViewById(R.id.et_report_phone)).setText("13800138000");
        report.findViewById(R.id.btn_submit).performClick();
        waitFor("the report sent", () -> report.isFinishing());
        // The newest report is the last one in the server's list.
        Map<String, String> sent = server.reports().get(server.reports().size() - 1);
        assertEquals("13800138000", sent.get("phone"));
        assertEquals("2004", sent.get("activityid"));
        assertEquals("4", sent.get("type"));
        // The report's reason is sent as the label text of the chosen radio button.
        assertEquals(((TextView) reasons.getChildAt(0)).getText().toString(), sent.get("reportType"));
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

        // The backend refuses a report with an expired token: the screen says so and stays open.
        server.expireTokens();
        // The same intent is reused, so the refused report is for the same story and reason.
        ReportActivity refused = open(ReportActivity.class, intent).get();
        ((RadioGroup) refused.findViewById(R.id.rg_report_type)).getChildAt(0).performClick();
        ((EditText) refused.findViewById(R.id.et_report_phone)).setText("13800138000");
        refused.findViewById(R.id.btn_submit).performClick();
        waitFor("the refusal", () -> "举报失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
    }

    /** An expired token ("202") makes the service log in again and retry the play URL. */
    @Test
    public void tokenExpired() throws Exception {
        MainActivity main = loginAsGuest();
        // Waiting for the home grid first means the login and home requests ran with valid tokens
        // before expiry.
        waitForToday(main);
        server.expireTokens();
        int asked = server.requests().size();
        openToday(main, 0);
        waitForPlaying(true);
        List<String> requests = server.requests();
        // Each search starts at the previous match, so the order must be play URL, then login,
        // then the play URL again.
        int first = indexOf(requests, "GET /epg/terminal?id=2004&", asked);
        int login = indexOf(requests, "GET /aaa/ott/login?", first);
        int retry = indexOf(requests, "GET /epg/terminal?id=2004&", login);
        assertTrue(requests.toString(), first >= 0 && login > first && retry > login);
        // The retry line differs from the first, so its query carries a different token.
        assertFalse(requests.get(retry).equals(requests.get(first)));
    }

    // ---- the rules the jobs rest on -----------------------------------------------------------

    /**
     * At the end of the queue (the last episode of an album): in order, playback stops with "no more";
     * repeat all goes back to the first episode; repeat one plays the same episode again.
     */
    @Test
    public void playModeAtEndOfQueue() throws Exception {
        // Re-registering with 3000 ms replaces the provider set in setup, so each episode ends
        // within seconds.
        registerMedia(3000);
        MainActivity main = loginAsGuest();
        waitForToday(main);
        // Grid position 3, then episode index 2 on the album page.
        AudioPlayerActivity screen = openEpisode(main, R.id.today_recommend_gridview, 3, 2);
        waitForTitle(screen, "鱼为什么离不开水");
        waitForPlaying(true);
        // Playing then not playing: the 3 s episode runs out on its own.
        waitForPlaying(false);
        waitFor("no more", () -> "没有更多节目了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("鱼为什么离不开水", text(screen, R.id.title_textview));

        // One click from the default mode gives repeat all, so play goes back to the album's first
        // episode.
        click(screen, R.id.iv_play_model);
        click(screen, R.id.iv_play);
        waitForPlaying(true);
        waitForTitle(screen, "天空为什么是蓝色的");
        // 10061 is album 1006, episode 1.
        waitForMedia(10061);

        // A second click gives repeat one.
        click(screen, R.id.iv_play_model);
        int asked = server.requests().size();
        // 4000 ms is longer than the 3000 ms episode, so at least one end has passed; repeat one
        // replays the same media with no new play URL request.
        long later = SystemClock.uptimeMillis() + 4000;
        waitFor("longer than the episode", () -> SystemClock.uptimeMillis() > later);
        assertEquals("天空为什么是蓝色的", text(screen, R.id.title_textview));
        assertTrue(player.isPlaying());
        assertFalse(since(asked).contains("/epg/terminal"));
    }

    /** The sleep timer's sections are none, 15, 30, 45 and 60 minutes; "none" clears a timer set before. */
    @Test
    public void timerMinutes() throws Exception {
        AudioPlayerActivity screen = openToday(0);
        waitForPlaying(true);
        waitForProgress(screen);
        click(screen, R.id.iv_set_time);
        // Descending from 60 minutes to none makes the last choice, section 0, the one that clears
        // the earlier timers; for example, section 2 stores 2 × 15 × 60000 = 1800000 ms.
        for (int section = 4; section >= 0; section--) {
            chooseTimer(section);
            assertEquals(section * 15 * 60000L, SettingUtil.getAudioPlayTime(screen));
            long stop = SettingUtil.getAudioStopTime(screen);
            // The "none" section stores a stop time of 0; any other section stores the wall clock
            // plus its minutes, within 5 s.
            assertTrue(section == 0 ? stop == 0 : Math.abs(stop - System.currentTimeMillis() - section * 15 * 60000L) < 5000);
        }
        // With no timer left, a tick must not pause.
        tick();
        assertTrue(player.isPlaying());
    }

    /**
     * In an album the user has not bought, only its preview episodes play: going on from the last
     * preview skips the locked episodes, asks nothing of the server for them, and says the preview is over.
     */
    @Test
    public void previewOnlyEpisodesOfUnpaidAlbum() throws Exception {
        MainActivity main = loginAsGuest();
        // Position 4 is used below, so the grid must hold more than four items.
        waitFor("more stories", () -> {
            AdapterView<?> grid = main.findViewById(R.id.more_story_gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 4;
        });
        AudioPlayerActivity screen = openEpisode(main, R.id.more_story_gridview, 4, 1);
        waitForTitle(screen, "大闹天宫");
        waitForPlaying(true);
        waitForProgress(screen);
        int asked = server.requests().size();
        // Next from the last preview episode is the step that must skip the locked episodes.
        click(screen, R.id.iv_play_next);
        waitFor("the end of the preview", () -> "试听已结束，购买后可收听更多".equals(ShadowToast.getTextOfLatestToast()));
        waitForPlaying(false);
        // The message argument prints the requests made, should the check fail.
        assertFalse(since(asked), since(asked).contains("/epg/terminal"));
        // Play on a locked episode is refused with a toast and does not start the player.
        click(screen, R.id.iv_play);
        assertEquals("该节目需购买后才能收听", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
    }

    /**
     * On mobile data: dismissing the question closes the player; "go to Settings", turning mobile data
     * on there and coming back plays the story.
     */
    @Test
    public void mobileDataChoices() throws Exception {
        MainActivity main = loginAsGuest();
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        AudioPlayerActivity screen = openToday(main, 0);
        waitFor("the network dialog", () -> dialogShowing("网络提示") != null);
        // `cancel()` dismisses the question as the back key would, and the player screen finishes.
        dialogShowing("网络提示").cancel();
        settle();
        assertTrue(screen.isFinishing());

        // Position 2 is the third pick, which the title check below names.
        AudioPlayerActivity other = openToday(main, 2);
        waitFor("the network dialog", () -> dialogShowing("网络提示") != null);
        dialogShowing("网络提示").findViewById(R.id.btn_dialog_commit).performClick();
        // The settings screen is recorded as started from the player but not created, so it is
        // opened by hand from that intent.
        Intent asked = shadowOf(other).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), asked.getComponent().getClassName());
        SettingActivity settings = open(SettingActivity.class, asked).get();
        // Turns mobile data on in settings before returning.
        settings.findViewById(R.id.switch_net_setting).performClick();
        settings.finish();
        // The result code is RESULT_CANCELED with no data, as when the user simply comes back, so
        // playback must follow from the changed setting.
        shadowOf(other).receiveResult(asked, Activity.RESULT_CANCELED, null);
        waitForPlaying(true);
        assertEquals("孔融让梨", text(other, R.id.title_textview));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static MainActivity loginWithPhone(String phone, String password) {
        // WelcomeActivity is opened with no intent.
        WelcomeActivity welcome = open(WelcomeActivity.class, null).get();
        welcome.findViewById(R.id.phone_login_btn).performClick();
        // Lets the phone login form appear before its fields are filled.
        settle();
        ((EditText) welcome.findViewById(R.id.user_id_edittext)).setText(phone);
        ((EditText) welcome.findViewById(R.id.password_edittext)).setText(password);
        welcome.findViewById(R.id.login_button).performClick();
        // The welcome screen finishes only once the login has succeeded.
        waitFor("phone login", () -> welcome.isFinishing());
        return next(welcome, MainActivity.class);
    }

    /**
     * Each call logs in a fresh guest before opening the pick.
     */
    private AudioPlayerActivity openToday(int position) {
        return openToday(loginAsGuest(), position);
    }

    /** Opens an album from a home grid and, on its page, one of its episodes. */
    private static AudioPlayerActivity openEpisode(MainActivity main, int grid, int position, int episode) {
        itemClick((AdapterView<?>) main.findViewById(grid), position);
        PaySeriesActivity album = next(main, PaySeriesActivity.class);
        // A non-empty album name shows the album's detail has loaded.
        waitFor("the album", () -> text(album, R.id.tv_series_name).length() > 0);
        // A click on the content area brings up the episode list waited for below.
        album.findViewById(R.id.layout_content).performClick();
        waitFor("the episodes", () -> {
            PullToRefreshGridView list = album.findViewById(R.id.series_refresh_gridView);
            // The count must exceed the episode index, so the item clicked exists.
            return list != null && list.getRefreshableView().getAdapter() != null
                    && list.getRefreshableView().getAdapter().getCount() > episode;
        });
        itemClick(((PullToRefreshGridView) album.findViewById(R.id.series_refresh_gridView)).getRefreshableView(), episode);
        return next(album, AudioPlayerActivity.class);
    }

    /**
     * Waits until today's grid has an adapter with at least one item.
     */
    private static void waitForToday(MainActivity main) {
        waitFor("today's picks", () -> {
            AdapterView<?> grid = main.findViewById(R.id.today_recommend_gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
    }

    private static AudioPlayerActivity openToday(MainActivity main, int position) {
        waitForToday(main);
        itemClick((AdapterView<?>) main.findViewById(R.id.today_recommend_gridview), position);
        return next(main, AudioPlayerActivity.class);
    }

    private void waitForPlaying(boolean playing) {
        // Also waits for the service to build its first player, since `player` stays null until
        // then.
        waitFor(playing ? "playing" : "paused", () -> player != null && player.isPlaying() == playing);
    }

    /** Waits until the player plays the server's media of the story or episode. */
    private void waitForMedia(int id) {
        // The DataSource is built from the same server URL that `registerMedia` uses, so it equals
        // the player's source only for that media.
        DataSource media = DataSource.toDataSource(server.url("/media/" + id + ".mp3"));
        waitFor("playing " + id, () -> player.isPlaying() && media.equals(shadowOf(player).getDataSource()));
    }

    /** Waits until the screen shows playback has got under way. */
    private static void waitForProgress(Activity screen) {
        // The start time reads "00:00" until the position has moved.
        waitFor("progress", () -> !"00:00".equals(text(screen, R.id.tv_start_time)));
    }

    private static void waitForTitle(Activity screen, String title) {
        waitFor(title, () -> title.equals(text(screen, R.id.title_textview)));
    }

    /** A click some time after the last one, as a user makes it (the app drops clicks closer than 300 ms). */
    private static void click(Activity activity, int id) throws InterruptedException {
        // Both the wall clock and the looper clock move past the 300 ms gap, whichever of them the
        // app measures.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        // `performClick` returns true only when a click listener ran, so a view that ignores
        // clicks fails here.
        assertTrue(activity.findViewById(id).performClick());
        settle();
    }

    /** Lets the main looper run on for a moment (frames follow its clock). */
    private static void settle() {
        // 100 ms of looper time is enough for posted work and paused-choreographer frames to run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * The 400 ms gap matches `click`; the InterruptedException is wrapped so callers need not
     * declare it.
     */
    private static void itemClick(AdapterView<?> grid, int position) {
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
        // The adapter builds a fresh item view, and the position doubles as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lies at the view's vertical middle, with no meta keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, as obtained events are pooled.
        event.recycle();
        settle();
    }

    /** Pulls the list down from its top and lets go, as the user asks for more. */
    private static void pullDown(View list) {
        float x = list.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger moves down from 10 to 300 px, one event every 20 ms; the last point repeats
        // 300 so the release happens where the finger stopped.
        int[] ys = {10, 30, 50, 70, 100, 150, 200, 250, 300, 300};
        for (int i = 0; i < ys.length; i++) {
            // The first event presses, the last releases, and the rest move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, x, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            // Settling after each event lets the pull-to-refresh view see the motion frame by
            // frame.
            settle();
        }
    }

    /** Picks a section of the sleep timer's bar as the user's finger does. */
    private static void chooseTimer(int section) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        settle();
        CustomSeekbar bar = window.getContentView().findViewById(R.id.set_time_SeekBar);
        // the sections lie evenly along the bar, the first and last near its ends
        float step = (bar.getWidth() * 0.8f) / 4;
        // With a bar 500 px wide the step is 100 px, so section 1 lies at x = 50 + 100 = 150 and
        // section 4 at 450.
        float x = bar.getWidth() * 0.1f + step * section;
        touch(bar, MotionEvent.ACTION_DOWN, x);
        // Down and up at the same x make a tap on that section.
        touch(bar, MotionEvent.ACTION_UP, x);
    }

    /** The system's minute tick. */
    private static void tick() {
        // Sent directly, so receivers registered for the minute tick run at once rather than
        // waiting for a real minute.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
    }

    /** The dialog on screen that shows the given text, or null. */
    private static Dialog dialogShowing(String text) {
        // The shown-dialogs list also keeps dismissed dialogs, hence the `isShowing` check; the
        // first match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        // Icons are compared by the mipmap resource id the drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static WebView webView(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.txt_web_layout);
        // Null until a WebView has been added to the layout.
        return layout.getChildCount() > 0 ? (WebView) layout.getChildAt(0) : null;
    }

    private static View findText(View root, String text) {
        // A depth-first search that returns the first TextView, in child order, whose text equals
        // the given one exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The requests the server has had since it had the given number. */
    private static String since(int asked) {
        // The list's `toString` gives "[a, b, …]", which the callers search with `contains` or
        // match with `.*` patterns.
        return server.requests().subList(asked, server.requests().size()).toString();
    }

    private static int indexOf(List<String> requests, String prefix, int from) {
        // A negative start is treated as 0; -1 means no request from `from` onward starts with the
        // prefix.
        for (int i = Math.max(from, 0); i < requests.size(); i++) {
            if (requests.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /** The media the server hands out (its stories and album episodes), as the device's player finds them. */
    private void registerMedia(int millis) {
        Map<DataSource, ShadowMediaPlayer.MediaInfo> media = new HashMap<DataSource, ShadowMediaPlayer.MediaInfo>();
        // Stories are 2001 to 2020; albums 1001 to 1006 have episodes 1 to 5 with ids `album * 10
        // + n`, for example 1002 episode 3 gives 10023.
        for (int id = 2001; id <= 2020; id++) {
            // Each media has the given duration and a 100 ms preparation delay.
            media.put(DataSource.toDataSource(server.url("/media/" + id + ".mp3")), new ShadowMediaPlayer.MediaInfo(millis, 100));
        }
        for (int album = 1001; album <= 1006; album++) {
            for (int n = 1; n <= 5; n++) {
                media.put(DataSource.toDataSource(server.url("/media/" + (album * 10 + n) + ".mp3")),
                        new ShadowMediaPlayer.MediaInfo(millis, 100));
            }
        }
        // A source not in the map gets null from the provider.
        ShadowMediaPlayer.setMediaInfoProvider(media::get);
    }
}
