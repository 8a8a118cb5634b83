/*
 * Robolectric tests that drive the app's Mine-page features from login onward: collections, play
 * history, profile and avatar, settings and child-lock rest, update download, statements, and
 * feedback with photos. Each job test logs in through loginByPhone or loginAsGuest, opens pages
 * with openMine or openSettings, and moves between screens by taking the next started activity.
 * tap and tapGridItem share the static lastTap, so consecutive taps are spaced past the app's tap
 * guard. Static state survives between tests in this JVM: the bound player service, the photo
 * folder, MediaProvider's rows, Bimp's selected bitmaps and FileProvider's cache. The @Before and
 * @After methods reset that state around every test. The rule tests at the end call SettingUtil,
 * TimeUtil and the album screens directly, without the login path.
 */
package com.mimelor.listenxiaoyustory;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.common.commontool.update.UpdateSampleActivity;
import com.common.commontool.update.VersionUpdateDialog;
import com.common.commontool.util.SpTools;
import com.common.commontool.util.TimeUtil;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimelor.listenxiaoyustory.activity.AboutActivity;
import com.mimelor.listenxiaoyustory.activity.AdviseActivity;
import com.mimelor.listenxiaoyustory.activity.AlbumActivity;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.CollectionActivity;
import com.mimelor.listenxiaoyustory.activity.CompilationHistoryActivity;
import com.mimelor.listenxiaoyustory.activity.CopyrightActivity;
import com.mimelor.listenxiaoyustory.activity.GalleryActivity;
import com.mimelor.listenxiaoyustory.activity.HistoryActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.activity.PhotoEditActivity;
import com.mimelor.listenxiaoyustory.activity.RegisterActivity;
import com.mimelor.listenxiaoyustory.activity.RestDialogActivity;
import com.mimelor.listenxiaoyustory.activity.SettingActivity;
import com.mimelor.listenxiaoyustory.activity.UnlockDialogActivity;
import com.mimelor.listenxiaoyustory.activity.UserInfoEditActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.fragment.MyFragment;
import com.mimelor.listenxiaoyustory.localdb.CacheDatabase;
import com.mimelor.listenxiaoyustory.localdb.CollectionDB;
import com.mimelor.listenxiaoyustory.localdb.HistoryDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.widget.CustomSeekbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import util.Bimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the Mine page, each started from the launcher
 * with a phone account of the replacement backend, and the common library's update sample beside the update.
 */
public class MineJobsTest extends AppTest {

    /**
     * The account every job test logs in with; editUserInfo and changeAvatar read the backend
     * profile by it, the avatar file is named after it, and feedback must carry it as the contact.
     */
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abc123";

    /** The player service once the app has bound it. */
    private static ServiceController<AudioPlayerService> playerService;

    /**
     * A phone on Wi-Fi, with its storage mounted. The storage stays the same folder from test to test, as a
     * phone's does: the one the app's Constants took when first loaded.
     */
    @Before
    public void phone() {
        // Two levels above Constants.FILE_PATH is taken as the storage root, so the app's paths
        // and Environment.getExternalStorageDirectory() agree; changeAvatar and aboutAndUpdate
        // build expected files from that root under XiaoyuStoryApp.
        File storage = new File(Constants.FILE_PATH).getParentFile().getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its path strategies in a static map keyed by authority; clearing it
        // makes each test build them afresh against the storage set just above.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The photo selection in Bimp is a static list that the album, gallery and feedback
        // screens share, so a test must not start with the photos another test picked.
        Bimp.getInstanse().tempSelectBitmap.clear();
        useNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** Ends what outlives a test in this JVM but not the app's process on a phone. */
    @After
    public void endProcess() {
        // The service built by startPlayerService is destroyed and forgotten here, so the next
        // test that needs it binds a fresh one.
        if (playerService != null) {
            playerService.destroy();
            playerService = null;
        }
        // Both flags are static and are set back to true after every test, so a test that reached
        // the rest or unlock screen does not hand on the value it left.
        RestDialogActivity.mIsFinish = true;
        UnlockDialogActivity.mIsFinish = true;
        Bimp.getInstanse().tempSelectBitmap.clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * An album collected on its page and a story collected in the player are listed by CollectionActivity,
     * open their pages again, and are deleted one by one and all at once.
     */
    @Test
    public void collections() {
        // Logs in, then settles, so the delayed second start of the home screen is already
        // consumed before the next activity is taken.
        MainActivity main = loginByPhone();
        PaySeriesActivity album = openAlbum(main, "格林童话精选");
        // tap spaces this from the previous tap and then advances the main looper 50 ms, so the
        // toast is already shown when it is read.
        tap(album.findViewById(R.id.iv_collection_compilation));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        album.finish();
        // The service must be bound before the story is tapped, or the player screen would have no
        // service to bind to.
        startPlayerService();
        tapHomeStory(main, "小红帽");
        AudioPlayerActivity player = next(main, AudioPlayerActivity.class);
        tap(player.findViewById(R.id.iv_collection));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        player.finish();

        View mine = openMine(main);
        GridView menu = mine.findViewById(R.id.menu_gridView);
        // Position 1 of the Mine menu opens the collections; performItemClick is given the cell's
        // view, its position and an id.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        CollectionActivity collection = next(main, CollectionActivity.class);
        idle();
        // The first page of the ViewPager is a pull-to-refresh grid; its inner GridView holds the
        // cells.
        GridView grid = ((PullToRefreshGridView) ((ViewPager) collection.findViewById(R.id.pager)).getChildAt(0)).getRefreshableView();
        // The story, collected last, is listed ahead of the album, which was collected first.
        assertEquals(Arrays.asList("小红帽", "格林童话精选"), texts(grid));
        tapGridItem(grid, "格林童话精选");
        // getNextStartedActivity consumes the intent, so the later assertPlayerFor in this test
        // reads the player's start and not the album's.
        Intent open = shadowOf(collection).getNextStartedActivity();
        assertEquals(PaySeriesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("格林童话精选", ((ProgramInfoData) open.getSerializableExtra("programInfoData")).getVideoName());
        tapGridItem(grid, "小红帽");
        assertPlayerFor(collection, "小红帽");

        // The edit button puts the grid into delete mode; the img_edit mark on cell 0 then removes
        // that single item.
        tap(collection.findViewById(R.id.edit_imageView));
        tap(grid.getChildAt(0).findViewById(R.id.img_edit));
        assertEquals(Arrays.asList("格林童话精选"), texts(grid));
        // The delete button asks for confirmation in a dialog; only btn_dialog_commit removes the
        // rest.
        collection.findViewById(R.id.btn_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        idle();
        assertEquals(Arrays.asList(), texts(grid));
        assertEquals(View.VISIBLE, collection.findViewById(R.id.layout_noresult).getVisibility());
        // Besides the empty grid, the collection table named from "StoryCollection" plus the
        // userId kept in IndexDB must hold no rows.
        assertEquals(0, new CollectionDB(main, "StoryCollection" + new IndexDB(main).queryBykey("userId")).getAllData().size());
    }

    /**
     * Stories and an album episode played from the home and album pages are replayed from the Mine
     * page's recently played row, CompilationHistoryActivity and HistoryActivity.
     */
    @Test
    public void replayHistory() {
        MainActivity main = loginByPhone();
        startPlayerService();
        tapHomeStory(main, "小红帽");
        AudioPlayerActivity player = next(main, AudioPlayerActivity.class);
        HistoryDB history = new HistoryDB(main, "StoryHistory" + new IndexDB(main).queryBykey("userId"));
        // History rows are written away from the taps, so the test waits for each count in turn
        // (1, then 2 and 3 after each next-track tap, then 4 after the album episode) before it
        // goes on.
        waitForHistory(history, 1);
        for (int played = 2; played <= 3; played++) {
            tap(player.findViewById(R.id.iv_play_next));
            waitForHistory(history, played);
        }
        player.finish();
        PaySeriesActivity album = openAlbum(main, "格林童话精选");
        tapGridItem(((PullToRefreshGridView) album.findViewById(R.id.series_refresh_gridView)).getRefreshableView(), "灰姑娘");
        next(album, AudioPlayerActivity.class);
        waitForHistory(history, 4);
        album.finish();

        View mine = openMine(main);
        GridView recent = mine.findViewById(R.id.recently_gridView);
        // Most recent first. Four cells give five strings here, because the fourth cell shows both
        // 更多 and the story behind it.
        assertEquals(Arrays.asList("格林童话精选", "三只小猪", "白雪公主", "更多", "小红帽"), texts(recent));
        tapGridItem(recent, "白雪公主");
        assertPlayerFor(main, "白雪公主");

        tapGridItem(recent, "格林童话精选");
        CompilationHistoryActivity episodes = next(main, CompilationHistoryActivity.class);
        GridView episodeGrid = episodes.findViewById(R.id.gridview_history);
        assertEquals(Arrays.asList("灰姑娘"), texts(episodeGrid));
        tapGridItem(episodeGrid, "灰姑娘");
        // A replay from the compilation history also carries the episode under
        // "historySeriesDetailInfoKey".
        Intent replay = assertPlayerFor(episodes, "灰姑娘");
        assertEquals("灰姑娘", ((ProgramInfoData) replay.getSerializableExtra("historySeriesDetailInfoKey")).getVideoName());

        tapGridItem(recent, "小红帽");  // the fourth cell, marked 更多, opens the whole history
        HistoryActivity all = next(main, HistoryActivity.class);
        idle();
        // The same layout as in collections: the first ViewPager page's pull-to-refresh grid holds
        // the cells.
        GridView allGrid = ((PullToRefreshGridView) ((ViewPager) all.findViewById(R.id.pager)).getChildAt(0)).getRefreshableView();
        assertEquals(Arrays.asList("格林童话精选", "三只小猪", "白雪公主", "小红帽"), texts(allGrid));
        tapGridItem(allGrid, "小红帽");
        assertPlayerFor(all, "小红帽");
    }

    /** The Mine page of a new account, then nickname, sex and birthday saved to the backend. */
    @Test
    public void editUserInfo() {
        MainActivity main = loginByPhone();
        View mine = openMine(main);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_edit_user).getVisibility());
        assertEquals("编辑个人资料", text(mine, R.id.tv_user_info_name));

        mine.findViewById(R.id.tv_user_info_name).performClick();
        // The request is read with peek so that next can still take the same start; its intent is
        // kept to deliver the editor's result back to main later.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        final UserInfoEditActivity edit = next(main, UserInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.user_name_edit)).setText("小鱼");
        edit.findViewById(R.id.user_age_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Five years and three days ago, so the birthday has already passed this year and the Mine
        // page must show age 5.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -5);
        born.add(Calendar.DAY_OF_MONTH, -3);
        picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The birthday text is read back from the label after the picker closes, so the expected
        // backend value follows whatever format the editor writes.
        String birthday = text(edit.getWindow().getDecorView(), R.id.user_age_text);
        edit.findViewById(R.id.user_boy).performClick();
        edit.findViewById(R.id.btn_finish).performClick();
        waitFor("profile saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        Map<String, String> profile = server.profile(PHONE);
        assertEquals("小鱼", profile.get("nickname"));
        assertEquals(birthday, profile.get("birthday"));
        // The boy button is stored as sex "0", and the Mine page then shows the male icon.
        assertEquals("0", profile.get("sex"));

        // Robolectric does not hand an activity result back by itself, so the editor's code and
        // data are delivered to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小鱼", text(mine, R.id.tv_user_info_name));
        assertEquals("5岁", text(mine, R.id.tv_user_info_age));
        ImageView sex = mine.findViewById(R.id.iv_sex);
        assertEquals(View.VISIBLE, sex.getVisibility());
        // getCreatedFromResId identifies which drawable resource the sex icon was built from.
        assertEquals(R.mipmap.icon_male, shadowOf(sex.getDrawable()).getCreatedFromResId());
    }

    /** A picture chosen in the photo editor becomes the avatar and is uploaded. */
    @Test
    public void changeAvatar() throws Exception {
        MainActivity main = loginByPhone();
        View mine = openMine(main);
        // The grant is made before the avatar tap, so the editor can save the picture to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // addPhotos(1) gives one 640 by 480 photo whose content URI stands for the gallery pick.
        Uri photo = addPhotos(1).get(0);

        mine.findViewById(R.id.user_imageView).performClick();
        PhotoEditActivity editor = next(main, PhotoEditActivity.class);
        editor.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result alone must finish the editor; the upload then goes on in the background,
        // which is why the next step waits.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(editor.isFinishing());
        // Both the backend profile's avatar and the local icon path must be set before the files
        // are compared.
        waitFor("avatar upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.profile(PHONE).get("avatar") != null && ServersParam.getInstance().getUserIconUrl() != null;
            }
        });
        File saved = new File(Environment.getExternalStorageDirectory(), "XiaoyuStoryApp/Picture/" + PHONE + ".jpg");
        assertEquals(saved.getAbsolutePath(), ServersParam.getInstance().getUserIconUrl());
        byte[] uploaded = fetch(server.profile(PHONE).get("avatar"));
        // The file saved on the phone and the file the backend serves must hold the same bytes.
        assertTrue(Arrays.equals(Files.readAllBytes(saved.toPath()), uploaded));
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The 640 by 480 pick comes out as 300 by 300 in both the saved and the uploaded file.
        assertEquals(300, avatar.getWidth());
        assertEquals(300, avatar.getHeight());
    }

    /**
     * The settings switches and seek bars store the child-lock times; clear cache empties the caches.
     * The page opens on a device whose language writes a decimal comma.
     */
    @Test
    public void settings() {
        MainActivity main = loginByPhone();
        // No story is tapped; waiting for the home grid lets the home data load, so the recommend
        // cache key checked below exists.
        tapHomeStory(main, null);
        // 512 * 1024 = 524288 bytes is half a megabyte, which the settings page must show as
        // "0.5M".
        cachePictures(512 * 1024);
        Locale language = Locale.getDefault();
        // The German default is active only while the settings page is created; finally restores
        // it even if opening fails, so later tests keep the JVM's language.
        Locale.setDefault(Locale.GERMANY);
        SettingActivity settings;
        try {
            settings = openSettings(main);
        } finally {
            Locale.setDefault(language);
        }
        SwitchCompat useTime = settings.findViewById(R.id.switch_use_time);
        SwitchCompat restTime = settings.findViewById(R.id.switch_rest_time);
        assertFalse(useTime.isChecked());
        assertFalse(restTime.isEnabled());

        // Tapping the mobile-network switch is checked through SettingUtil, i.e. by what is
        // stored, not only by the switch's look.
        tap(settings.findViewById(R.id.switch_net_setting));
        assertTrue(SettingUtil.isMobileNetSwitchOn(main));
        // Rest time stays disabled until use time is on; tap spaces these taps past the app's tap
        // guard.
        tap(useTime);
        assertTrue(restTime.isEnabled());
        tap(restTime);
        assertTrue(restTime.isChecked());
        // slide targets the middle of section 3 of five, which stores 60 minutes; section 1 for
        // the rest bar stores 30 minutes.
        slide((CustomSeekbar) settings.findViewById(R.id.seek_bar_user_time), 3);
        slide((CustomSeekbar) settings.findViewById(R.id.seek_bar_rest_time), 1);
        assertEquals(60 * 60000L, SettingUtil.getSetUseTime(main));
        assertEquals(30 * 60000L, SettingUtil.getSetRestTime(main));
        assertTrue(SettingUtil.isUseTimeSwitchOn(main) && SettingUtil.isRestTimeSwitchOn(main));

        View page = settings.getWindow().getDecorView();
        assertEquals("0.5M", text(page, R.id.tv_clean_size));
        assertNotNull(new CacheDatabase(main).queryBykey(CacheDatabase.STORY_RECOMMEND_KEY));
        tap(settings.findViewById(R.id.rl_clean));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        // Clearing takes effect after a delay, so the main looper is advanced four seconds before
        // the toast and the size label are read.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0M", text(page, R.id.tv_clean_size));
        assertNull(new CacheDatabase(main).queryBykey(CacheDatabase.STORY_RECOMMEND_KEY));
    }

    /**
     * With use and rest time switched on, the minute tick after the use time opens the rest screen;
     * the unlock dialog refuses wrong characters and unlocks with the ones it shows; once the use time is up
     * again, closing the rest screen starts the rest and leaves the app.
     */
    @Test
    public void restAndUnlock() throws Exception {
        MainActivity main = loginByPhone();
        SettingActivity settings = openSettings(main);
        tap(settings.findViewById(R.id.switch_use_time));
        tap(settings.findViewById(R.id.switch_rest_time));
        settings.finish();

        // useTimeRunsOut needs both switches on, which were set on the settings page just closed.
        RestDialogActivity rest = useTimeRunsOut(main);
        // The next tick during the rest reaches the screen already up instead of a new one.
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // The next start is looked up in the package manager; only a singleTop launch mode lets
        // that start reach the existing rest screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.getPackageManager()
                .getActivityInfo(shadowOf(main).getNextStartedActivity().getComponent(), 0).launchMode);
        // Back is sent straight to onKeyDown; the rest screen must stay open.
        rest.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(rest.isFinishing());
        tap(rest.findViewById(R.id.btn_unlock));
        UnlockDialogActivity unlock = next(rest, UnlockDialogActivity.class);
        assertTrue(rest.isFinishing());
        // drawnTexts reads the characters the cv_hz view draws on its canvas; exactly two are
        // expected.
        List<String> shown = drawnTexts(unlock.findViewById(R.id.cv_hz));
        assertEquals(2, shown.size());
        EditText first = unlock.findViewById(R.id.pass1);
        EditText second = unlock.findViewById(R.id.pass2);
        // The two shown characters go in reversed order first; when they are the same character,
        // the second box gets "错" so the input is still wrong.
        first.setText(shown.get(1));
        second.setText(shown.get(0).equals(shown.get(1)) ? "错" : shown.get(0));
        assertFalse(unlock.isFinishing());
        // Both boxes are emptied before the right answer is typed, so the earlier wrong pair
        // cannot count toward it.
        first.setText("");
        second.setText("");
        // The finish follows from setting the text alone, with no button pressed.
        first.setText(shown.get(0));
        second.setText(shown.get(1));
        assertTrue(unlock.isFinishing());
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
        // After unlocking, status returns to use, so the second useTimeRunsOut opens the rest
        // screen again.
        assertEquals(SettingUtil.USESTATUS, SettingUtil.getCurStatus(main));

        rest = useTimeRunsOut(main);
        // Closing the rest screen starts MainActivity; that intent is then fed to main's protected
        // onNewIntent by reflection, since nothing delivers it here.
        tap(rest.findViewById(R.id.iv_rest_close));
        Intent leave = shadowOf(rest).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), leave.getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, leave));
        assertTrue(main.isFinishing());
        // Leaving this way records a rest start, so SettingUtil reports rest time.
        assertTrue(SettingUtil.isRestTime(main));
    }

    /**
     * The newer version the backend offers is announced at start, marked on the Mine and settings pages,
     * described by AboutActivity, and downloaded with progress from there, ending in the installer.
     */
    @Test
    public void aboutAndUpdate() throws Exception {
        // Granted before login, because the offer at start can lead to a download to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = loginByPhone();
        waitFor("update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer's detail text, one line per item, each ending in a newline.
        assertEquals("新增精选专题\n播放更流畅\n修复已知问题\n", text(offer.getWindow().getDecorView(), R.id.tv_update_detail));
        tap(offer.findViewById(R.id.tv_cancel));
        assertFalse(offer.isShowing());

        View mine = openMine(main);
        GridView menu = mine.findViewById(R.id.menu_gridView);
        // Position 3 of the Mine menu is the settings cell, and it carries the new-version mark.
        assertEquals(View.VISIBLE, menu.getChildAt(3).findViewById(R.id.iv_new_ver).getVisibility());
        SettingActivity settings = openSettings(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_update_notice).getVisibility());
        tap(settings.findViewById(R.id.rl_version));
        AboutActivity about = next(settings, AboutActivity.class);
        View page = about.getWindow().getDecorView();
        // The current version text pairs the label with the app's own version name.
        assertEquals("当前版本：V0.0.1_20180813_13895", text(page, R.id.tv_current_version));
        assertEquals("V0.0.2_20180901", text(page, R.id.tv_new_version));
        assertEquals("新增精选专题\n播放更流畅\n修复已知问题\n", text(page, R.id.tv_update_description));

        tap(about.findViewById(R.id.ll_new_version));
        final Dialog update = ShadowDialog.getLatestDialog();
        // The about page opens a second dialog; the first offer must not be the one reused.
        assertTrue(update != offer && update.isShowing());
        tap(update.findViewById(R.id.tv_ok));
        // The download dialog closes by itself when the download ends, and only then are the
        // progress and install checked.
        waitFor("download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !update.isShowing();
            }
        });
        assertEquals(View.VISIBLE, update.findViewById(R.id.rl_progress_layout).getVisibility());
        assertEquals("100%", text(update.getWindow().getDecorView(), R.id.tv_percent));
        // The server's request log proves the package was fetched from the upgrade path named by
        // the offered version.
        assertTrue(server.requests().contains("GET /upgrade/XiaoYuStory_V0.0.2_20180901.apk"));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK file name joins the package name and what looks like the new version code; the
        // install URI maps it under the FileProvider's external_files root.
        File apk = new File(Environment.getExternalStorageDirectory(), "XiaoyuStoryApp/Apk/com.mimelor.listenxiaoyustory_2.apk");
        assertEquals(Uri.parse("content://com.mimelor.listenxiaoyustory.fileProvider/external_files/XiaoyuStoryApp/Apk/"
                + apk.getName()), install.getData());
        assertTrue(apk.length() > 0);
    }

    /**
     * The common library's update sample, its fixed address sent to the backend by the proxy setting, offers
     * the catalog's version and installs the package it downloads through its own application id's FileProvider.
     */
    @Test
    public void updateSample() throws Exception {
        // An installer activity with an intent filter for viewing APK archives is added, so the
        // sample's install intent resolves to an activity.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(installer,
                new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"));
        // The sample opens with no intent of its own; open gives its controller, and get the
        // activity.
        final UpdateSampleActivity sample = open(UpdateSampleActivity.class, null).get();
        tap(sample.findViewById(R.id.update_button));
        waitFor("update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sample.getSupportFragmentManager().findFragmentByTag(VersionUpdateDialog.TAG) != null;
            }
        });
        // The offer is a fragment dialog found by its tag, so its view is read from the fragment.
        View offer = sample.getSupportFragmentManager().findFragmentByTag(VersionUpdateDialog.TAG).getView();
        assertEquals("V0.0.2_20180901", text(offer, R.id.app_version));
        tap(offer.findViewById(R.id.btn_update));
        waitFor("download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sample).peekNextStartedActivity() != null;
            }
        });
        // The catalog XML and the package must both have been requested.
        assertTrue(server.requests().containsAll(Arrays.asList("GET /bookUpdate/3QBookUpdate.xml",
                "GET /upgrade/3QBook_V0.0.2_20180901.apk")));
        Intent install = shadowOf(sample).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI names the common library's own authority and its updateDownload folder,
        // not the app's provider.
        assertEquals(Uri.parse("content://com.children.bookchildrensapp.fileProvider/external_files/updateDownload/3QBook"),
                install.getData());
    }

    /**
     * The user agreement (registration) and the copyright statement (settings) show their titled texts;
     * on the way, a guest's Mine page offers to log in instead of the profile.
     */
    @Test
    public void statements() {
        // Registration starts from the welcome screen without logging in; the agreement link is on
        // the register page.
        WelcomeActivity welcome = open(WelcomeActivity.class, null).get();
        tap(welcome.findViewById(R.id.register_btn));
        RegisterActivity register = next(welcome, RegisterActivity.class);
        tap(register.findViewById(R.id.user_agreemnet_text));
        CopyrightActivity agreement = next(register, CopyrightActivity.class);
        assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.tv_title));
        // The page lists its paragraphs in ll_context: an indented paragraph, a heading, then an
        // indented paragraph, each read as one text.
        assertEquals(Arrays.asList("\u3000\u3000本页为“用户协议”的占位文本，正式的用户协议内容将由运营方提供。", "说明",
                "\u3000\u3000此处将说明注册和使用本应用时双方的权利与义务。"), texts(agreement.findViewById(R.id.ll_context)));

        MainActivity guest = loginAsGuest();
        // The guest login is settled too, so the later next calls do not catch the home screen's
        // delayed second start.
        settle();
        View mine = openMine(guest);
        assertEquals(View.GONE, mine.findViewById(R.id.edit_layout).getVisibility());
        tap(mine.findViewById(R.id.request_login));
        // The login request opens the welcome screen with isExitToLogin set.
        assertTrue(next(guest, WelcomeActivity.class).getIntent().getBooleanExtra("isExitToLogin", false));
        SettingActivity settings = openSettings(guest);
        tap(settings.findViewById(R.id.rl_copyright));
        CopyrightActivity copyright = next(settings, CopyrightActivity.class);
        assertEquals("版权声明", text(copyright.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(Arrays.asList("\u3000\u3000本页为“版权声明”的占位文本，正式的版权声明内容将由运营方提供。", "说明",
                "\u3000\u3000此处将说明本应用中音频、图片和文字内容的版权归属，以及转载和使用的要求。"),
                texts(copyright.findViewById(R.id.ll_context)));
    }

    /**
     * Feedback text with photos picked in the album (five at most), one of them dropped again in the
     * preview, is sent to the backend with the uploaded photos' addresses.
     */
    @Test
    public void feedbackWithPhotos() throws Exception {
        // Six photos, one more than the cap, so the last pick must be refused.
        addPhotos(6);
        MainActivity main = loginByPhone();
        SettingActivity settings = openSettings(main);
        tap(settings.findViewById(R.id.rl_advise));
        ActivityController<AdviseActivity> adviseScreen = nextController(settings, AdviseActivity.class);
        AdviseActivity advise = adviseScreen.get();
        assertEquals(PHONE, text(advise.getWindow().getDecorView(), R.id.et_user_id));

        GridView picker = advise.findViewById(R.id.ImagePickerView);
        picker.performItemClick(picker.getAdapter().getView(0, null, picker), 0, 0);
        // Item 1 of the add-photo dialog opens the album, while fivePhotoCap uses item 0 for the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The feedback screen is paused and stopped as it would be under the album; restart below
        // brings it back so it can refresh from the shared selection.
        adviseScreen.pause().stop();
        AlbumActivity album = next(advise, AlbumActivity.class);
        GridView photos = album.findViewById(R.id.myGrid);
        assertEquals(6, photos.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, 0);
        }
        // Picking six in a row leaves five chosen and shows the cap's toast.
        assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(5/5)", text(album.getWindow().getDecorView(), R.id.ok_button));
        tap(album.findViewById(R.id.preview));
        GalleryActivity gallery = next(album, GalleryActivity.class);
        // The preview deletes the photo it shows first, IMG_1, which is why the kept set below
        // starts at IMG_2.
        tap(gallery.findViewById(R.id.gallery_del));
        tap(gallery.findViewById(R.id.gallery_back));
        assertTrue(gallery.isFinishing());
        tap(album.findViewById(R.id.ok_button));
        assertTrue(album.isFinishing());
        // On return, the screen shows four of five photos; the grid has five cells, four photos
        // plus the add cell.
        adviseScreen.restart().start().resume();
        assertEquals("4/5", text(advise.getWindow().getDecorView(), R.id.tv_image_count));
        assertEquals(5, picker.getAdapter().getCount());

        ((EditText) advise.findViewById(R.id.et_advise_content)).setText("希望多一些 睡前故事");
        tap(advise.findViewById(R.id.btn_submit));
        final AdviseActivity sent = advise;
        waitFor("feedback sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.isFinishing();
            }
        });
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> feedbacks = server.feedbacks();
        Map<String, String> feedback = feedbacks.get(feedbacks.size() - 1);
        assertEquals("希望多一些睡前故事", feedback.get("description"));
        assertEquals(PHONE, feedback.get("contact"));
        assertEquals("XiaoYuApp", feedback.get("appName"));
        // Arrays.toString turns each byte array into a string, so the sets compare contents;
        // arrays themselves compare by identity.
        Set<String> received = new HashSet<>();
        for (String url : new Gson().fromJson(feedback.get("pictureJson"), String[].class)) {
            received.add(Arrays.toString(fetch(url)));
        }
        Set<String> kept = new HashSet<>();
        for (int i = 2; i <= 5; i++) {
            kept.add(Arrays.toString(Files.readAllBytes(new File(photoDir, "IMG_" + i + ".jpg").toPath())));
        }
        // Each uploaded URL must serve the bytes of one kept photo; set equality ignores order and
        // also fails if one photo went up twice and another not at all.
        assertEquals("the photos left after the preview's delete", kept, received);
    }

    // ----------------------------------------------------------------------- the rules the jobs rest on

    /**
     * SettingUtil: the use window, the rest that follows it, and what a restart keeps of the used
     * time.
     */
    @Test
    public void useAndRestTimeRules() {
        Context app = RuntimeEnvironment.getApplication();
        long minute = 60000L;
        // A fresh preference store starts in the normal status, with no switches on.
        assertEquals(SettingUtil.NORMALSTATUS, SettingUtil.getCurStatus(app));
        // (the last section, 60-90 minutes, maps to 5; the seek bar clamps it to its last dot)
        for (int section = 0; section < 4; section++) {
            assertEquals(section, SettingUtil.getSeekBarProgress(SettingUtil.getSectionTime(section, false)));
        }
        SettingUtil.setUseTimeSwitch(app, true);
        SettingUtil.setUseTime(app, 30 * minute);
        // With a 30-minute use time, 29 minutes since opening is still use and 31 is past it.
        openedAgo(app, 29 * minute);
        assertEquals(SettingUtil.USESTATUS, SettingUtil.getCurStatus(app));
        openedAgo(app, 31 * minute);
        assertEquals("use time up, even with the rest switch off", SettingUtil.RESTSTATUS, SettingUtil.getCurStatus(app));
        // The rest switch is still off here, so recording a rest start must not make it rest time.
        SettingUtil.setBeginRestTime(app);
        assertFalse("no rest without the rest switch", SettingUtil.isRestTime(app));

        SettingUtil.setRestTimeSwitch(app, true);
        SettingUtil.setRestTime(app, 15 * minute);
        SettingUtil.setBeginRestTime(app);
        assertTrue(SettingUtil.isRestTime(app));
        // A rest begun 10 minutes ago is kept when setBeginRestTime is called again, to within one
        // second.
        SpTools.setLong(app, "begin_rest_time", System.currentTimeMillis() - 10 * minute);
        SettingUtil.setBeginRestTime(app);
        assertEquals("a rest under way keeps its start", System.currentTimeMillis() - 10 * minute,
                SpTools.getLong(app, "begin_rest_time", 0), 1000);
        // A start 16 minutes back lies past the 15-minute rest, so the rest is over.
        SpTools.setLong(app, "begin_rest_time", System.currentTimeMillis() - 16 * minute);
        assertFalse(SettingUtil.isRestTime(app));

        // 20 minutes of use are recorded, the app is closed and reopened at once; within the
        // 15-minute rest the 20 minutes carry over.
        openedAgo(app, 20 * minute);
        SettingUtil.setAlreadyUseTime(app);
        SettingUtil.setFinishApkTime(app);
        SettingUtil.setBeginUseTime(app);
        SettingUtil.finishToOpenApkTime(app);
        assertEquals("reopened before the rest time: used time kept", 20 * minute, SettingUtil.getAlreadyUseTime(app), 1000);
        // Opened 11 minutes ago, plus the 20 carried minutes, makes 31, over the 30-minute use
        // time, so the status is rest.
        openedAgo(app, 11 * minute);
        assertEquals(SettingUtil.RESTSTATUS, SettingUtil.getCurStatus(app));
        // A close 16 minutes back, past the 15-minute rest, resets the used time to zero when the
        // app reopens.
        SpTools.setLong(app, "finishApkTime", System.currentTimeMillis() - 16 * minute);
        SettingUtil.setBeginUseTime(app);
        SettingUtil.finishToOpenApkTime(app);
        assertEquals("reopened after the rest time: used time cleared", 0, SettingUtil.getAlreadyUseTime(app));
        // Five minutes are used and the app is closed; with the rest switch off, reopening drops
        // them.
        openedAgo(app, 5 * minute);
        SettingUtil.setAlreadyUseTime(app);
        SettingUtil.setFinishApkTime(app);
        SettingUtil.setBeginUseTime(app);
        SettingUtil.setRestTimeSwitch(app, false);
        SettingUtil.finishToOpenApkTime(app);
        assertEquals("rest switched off: used time cleared", 0, SettingUtil.getAlreadyUseTime(app));
    }

    /** TimeUtil: the age in full years from a "yyyy-MM-dd" birthday. */
    @Test
    public void ageFromBirthday() {
        // Locale.US keeps the digits and the yyyy-MM-dd pattern the same whatever the JVM's
        // default.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -6);
        assertEquals("6", TimeUtil.getAgeFromBirthTime(day.format(date.getTime())));
        // The sixth birthday becomes tomorrow, so the age is still 5.
        date.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("5", TimeUtil.getAgeFromBirthTime(day.format(date.getTime())));
        // Moving a month earlier puts the sixth birthday about a month ago, so the age is 6.
        date.add(Calendar.MONTH, -1);
        assertEquals("6", TimeUtil.getAgeFromBirthTime(day.format(date.getTime())));
        date = Calendar.getInstance();
        // A birthday two days ahead is not yet born and counts as 0; an empty string also gives 0.
        date.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals("0", TimeUtil.getAgeFromBirthTime(day.format(date.getTime())));
        assertEquals("0", TimeUtil.getAgeFromBirthTime(""));
    }

    /**
     * The five-photo cap of the feedback picker: at the cap the album refuses new photos but lets a
     * chosen one go, and the picker grid drops its add cell; below it the camera's photo joins the choice.
     */
    @Test
    public void fivePhotoCap() throws Exception {
        addPhotos(6);
        AlbumActivity album = open(AlbumActivity.class, null).get();
        GridView photos = album.findViewById(R.id.myGrid);
        // Cells 0 to 4 are picked, which reaches the cap of five.
        for (int i = 0; i < 5; i++) {
            photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, 0);
        }
        ShadowToast.reset();
        // Tapping a chosen photo at the cap removes it without the cap toast, so the count drops
        // to 4.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("完成(4/5)", text(album.getWindow().getDecorView(), R.id.ok_button));
        // The album's done button leaves the four photos in Bimp's shared selection, where the
        // feedback screen reads them.
        album.findViewById(R.id.ok_button).performClick();

        AdviseActivity advise = open(AdviseActivity.class, null).get();
        GridView picker = advise.findViewById(R.id.ImagePickerView);
        // Four photos and the add cell make five cells.
        assertEquals(5, picker.getAdapter().getCount());
        // Cell 4 is the add cell; dialog item 0 starts the camera.
        picker.performItemClick(picker.getAdapter().getView(4, null, picker), 4, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(advise).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null result intent is enough; the camera's photo fills the fifth cell, and no add cell
        // is left at five.
        shadowOf(advise).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(5, picker.getAdapter().getCount());
        assertNotNull(picker.getAdapter().getItem(4));
    }

    // ------------------------------------------------------------------------------------------- helpers

    private static MainActivity loginByPhone() {
        // settle must follow every login here; see its comment for the reason.
        MainActivity main = loginByPhone(PHONE, PASSWORD);
        settle();
        return main;
    }

    /**
     * Lets a second, delayed start of the home screen happen now (the welcome screen starts it on each of its
     * two answers when the user info comes before the menu), so that it is not taken for an activity a later
     * tap starts.
     */
    private static void settle() {
        // Advancing the looper 300 ms runs that delayed start now; the activity it starts is
        // consumed by the next call to next.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    /** Taps the Mine tab; returns the Mine page. */
    private static View openMine(final MainActivity main) {
        // The Mine fragment is created after the tab click, so its view is waited for and looked
        // up by MyFragment.TAG.
        main.findViewById(R.id.btn_my).performClick();
        waitFor("mine page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(MyFragment.TAG);
                return f != null && f.getView() != null;
            }
        });
        return main.getSupportFragmentManager().findFragmentByTag(MyFragment.TAG).getView();
    }

    /**
     * Lets the system create AudioPlayerService when the app binds it, and lets its MediaPlayer prepare any
     * track the backend serves (ten minutes each).
     */
    private static void startPlayerService() {
        // The service is created once here and kept in playerService so endProcess can destroy it.
        playerService = Robolectric.buildService(AudioPlayerService.class).create();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
        // The binder from the service's own onBind is what the app receives when it binds this
        // component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                playerService.get().onBind(new Intent().setComponent(name)));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 600000 ms duration, ten minutes, with no preparation
                // delay.
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
    }

    /** When the last tap was made (the app ignores a tap within 400 ms of the one before). */
    private static long lastTap;
    private static void waitTapGuard() {
        try {
            // Sleeps until 410 ms after the last tap: for example, a tap 100 ms ago gives a 310 ms
            // wait, and a tap over 410 ms ago gives none. The extra 10 ms keeps clear of the app's
            // 400 ms guard.
            Thread.sleep(Math.max(0, lastTap + 410 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            // An interruption fails the test instead of letting the tap go through too early.
            throw new AssertionError(e);
        }
    }

    /** Taps a view, as a user would some time after the tap before. */
    private static void tap(View view) {
        waitTapGuard();
        view.performClick();
        lastTap = System.currentTimeMillis();
        // Advancing the looper 50 ms runs work the click posted or delayed up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /** Taps the grid cell that shows the given name. */
    private static void tapGridItem(AdapterView<?> grid, String name) {
        waitTapGuard();
        ListAdapter adapter = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Fresh cell views are made from the adapter to find the name, so cells that are not
            // laid out on screen are found too.
            if (texts(adapter.getView(i, null, grid)).contains(name)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                lastTap = System.currentTimeMillis();
                idle();
                return;
            }
        }
        // The message lists every text in the grid, to show what was there instead.
        throw new AssertionError(name + " not in " + texts(grid));
    }

    /** Waits for the home page's story grid and taps a story. */
    private static void tapHomeStory(final MainActivity main, String name) {
        waitFor("home stories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View grid = main.findViewById(R.id.more_story_gridview);
                return grid != null && texts(grid).size() > 0;
            }
        });
        // With a null name, the call only waits for the home grid to show its stories.
        if (name != null) tapGridItem((GridView) main.findViewById(R.id.more_story_gridview), name);
    }

    /** Opens an album from the home page and shows its episode list. */
    private static PaySeriesActivity openAlbum(MainActivity main, String name) {
        tapHomeStory(main, name);
        final PaySeriesActivity album = next(main, PaySeriesActivity.class);
        waitFor("album detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check clicks layout_content and drains the looper, so the episode list
                // shows once its data has come.
                album.findViewById(R.id.layout_content).performClick();
                idle();
                View grid = album.findViewById(R.id.series_refresh_gridView);
                return grid != null && texts(grid).size() > 0;
            }
        });
        return album;
    }

    /** Checks that the player was started for the named track and that it is the one queued to play. */
    private static Intent assertPlayerFor(Activity from, String name) {
        // This consumes the from activity's next started intent, so two checks on one activity
        // look at two starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("player not started", intent);
        assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ProApplication app = ProApplication.getInstance();
        // The queued track is the group list's entry at the current group position in
        // ProApplication.
        assertEquals(name, app.getGroupDataList().get(app.getCurrentGroupPlayerPosition()).getVideoName());
        return intent;
    }

    private static void waitForHistory(final HistoryDB history, final int rows) {
        waitFor(rows + " history rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of at least rows is enough, since a row may come from an earlier play.
                return history.getTotalCount() >= rows;
            }
        });
    }

    /**
     * Puts pictures of the given size in Fresco's disk cache, as browsing with the network fetcher of a phone
     * does (on the JVM Fresco's native buffers cannot take a download).
     */
    private static void cachePictures(final int bytes) {
        try {
            // The bytes go straight into Fresco's main disk cache under a fixed key, so the
            // settings page counts them as cache.
            Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey("cover"), new WriterCallback() {
                @Override
                public void write(OutputStream out) throws IOException {
                    out.write(new byte[bytes]);
                }
            });
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the use time pass (sixteen minutes since the app was opened) and the next minute tick come. */
    private static RestDialogActivity useTimeRunsOut(MainActivity main) {
        // Moving openApkTime 16 minutes back makes the next ACTION_TIME_TICK find the use time
        // spent; a rest screen is then expected as main's next start.
        SpTools.setLong(main, "openApkTime", System.currentTimeMillis() - 16 * 60000L);
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        return next(main, RestDialogActivity.class);
    }

    /** The texts a view draws. */
    private static List<String> drawnTexts(View view) {
        final List<String> out = new ArrayList<>();
        // The bitmap matches the view's size, so the view must already have a width and height
        // above zero, or createBitmap throws.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only this drawText overload is captured; texts drawn through other overloads are
                // not collected.
                out.add(text);
            }
        });
        return out;
    }

    /** Moves the start of the use window back by the given time. */
    private static void openedAgo(Context context, long time) {
        // openApkTime is the preference from which SettingUtil measures the time used.
        SpTools.setLong(context, "openApkTime", System.currentTimeMillis() - time);
    }

    /** The next activity the given one started, created as the system would, with its controller. */
    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The class check catches a stray start before open builds the activity from the same
        // intent.
        return open(type, intent);
    }

    /** Opens the settings from the Mine page's menu. */
    private static SettingActivity openSettings(MainActivity main) {
        GridView menu = openMine(main).findViewById(R.id.menu_gridView);
        // Menu position 3 opens the settings, the same cell that aboutAndUpdate checks for the
        // new-version mark.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        SettingActivity settings = next(main, SettingActivity.class);
        // The looper is advanced 50 ms, so the settings page's posted setup has run before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        return settings;
    }

    /** Drags a seek bar's thumb onto a section (of five) and lets it go. */
    private static void slide(CustomSeekbar bar, int section) {
        // The thumb goes to the middle of a fifth of the track width between paddings. For section
        // 3 that is 0.1 + 0.2 * 3 = 0.7 of the track, the center of 0.6 to 0.8; for section 1 it
        // is 0.3.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (0.1f + 0.2f * section);
        float y = bar.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        // Down at x 0, a move to x, then up at x: a drag the bar sees as one gesture ending on the
        // section.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle() {
        // Runs all main-looper work that is due now, without moving the clock ahead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A file the backend serves. */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB pieces until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The phone's camera folder, the same for every test of the class (like the phone's own photos). */
    private static File photoDir;

    /**
     * Puts count JPEG photos in a camera folder and lists them in the MediaStore, as the phone's gallery
     * would; returns their content URIs.
     */
    private static List<Uri> addPhotos(int count) throws IOException {
        // The folder is made once and kept for the class, so a later call rewrites IMG_1 onwards
        // in the same place.
        if (photoDir == null) {
            photoDir = Files.createTempDirectory("DCIM").toFile();
        }
        File dir = photoDir;
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        List<Uri> uris = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File file = new File(dir, "IMG_" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            // The red channel is 40 * i, so each photo differs and a byte compare can tell them
            // apart; six photos reach 240.
            bitmap.eraseColor(Color.rgb(40 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Every row lists the full file path in DATA, under one bucket, so the album shows all
            // the photos together.
            rows.addRow(new Object[]{i, file.getAbsolutePath(), "camera", "Camera"});
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i));
            final File data = file;
            // Opening the content URI reads the file on disk, so a pick delivered by URI yields
            // the real bytes.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                    new Supplier<InputStream>() {
                        @Override
                        public InputStream get() {
                            try {
                                return new FileInputStream(data);
                            } catch (IOException e) {
                                throw new AssertionError(e);
                            }
                        }
                    });
            uris.add(uri);
        }
        // The rows are handed over through a static field; the provider is then set up under
        // MediaStore's authority for its queries.
        MediaProvider.rows = rows;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        return uris;
    }

    /** The phone's media store: the photos of {@link #addPhotos}. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by addPhotos before the provider is set up; query walks this one cursor on each
         * call.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each row is copied with only the requested columns, as strings; a column the rows
            // lack makes getColumnIndexOrThrow throw. The uri, selection and sort order are
            // ignored.
            MatrixCursor out = new MatrixCursor(projection);
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = rows.getString(rows.getColumnIndexOrThrow(projection[i]));
                }
                out.addRow(row);
            }
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept: insert gives no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
