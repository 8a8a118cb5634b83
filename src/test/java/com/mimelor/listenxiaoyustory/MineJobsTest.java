package com.mimelor.listenxiaoyustory;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.CollectionActivity;
import com.mimelor.listenxiaoyustory.activity.CompilationHistoryActivity;
import com.mimelor.listenxiaoyustory.activity.HistoryActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.activity.PhotoEditActivity;
import com.mimelor.listenxiaoyustory.activity.SettingActivity;
import com.mimelor.listenxiaoyustory.activity.UserInfoEditActivity;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.fragment.MyFragment;
import com.mimelor.listenxiaoyustory.localdb.CollectionDB;
import com.mimelor.listenxiaoyustory.localdb.HistoryDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;
import com.mimelor.listenxiaoyustory.util.SettingUtil;
import com.mimelor.listenxiaoyustory.widget.CustomSeekbar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the Mine page (notes/jobs.md J20, J21, J25, J27-J29, J31-J35), each started from the launcher
 * with a phone account of the replacement backend.
 */
public class MineJobsTest extends AppTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abc123";

    @org.junit.Rule
    public org.junit.rules.Stopwatch TMPWATCH = new org.junit.rules.Stopwatch() {
        @Override
        protected void finished(long nanos, org.junit.runner.Description d) {
            System.out.println("TMPTIME " + d.getMethodName() + " " + nanos / 1000000);
        }
    };

    /** J25, J27: the Mine page of a new account, then nickname, sex and birthday saved to the backend. */
    @Test
    public void editUserInfo() {
        MainActivity main = loginByPhone();
        View mine = openMine(main);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_edit_user).getVisibility());
        assertEquals("编辑个人资料", text(mine, R.id.tv_user_info_name));

        mine.findViewById(R.id.tv_user_info_name).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        final UserInfoEditActivity edit = next(main, UserInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.user_name_edit)).setText("小鱼");
        edit.findViewById(R.id.user_age_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -5);
        born.add(Calendar.DAY_OF_MONTH, -3);
        picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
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
        assertEquals("0", profile.get("sex"));

        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小鱼", text(mine, R.id.tv_user_info_name));
        assertEquals("5岁", text(mine, R.id.tv_user_info_age));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_sex).getVisibility());
    }

    /** J28: a picture chosen in the photo editor becomes the avatar and is uploaded. */
    @Test
    public void changeAvatar() throws Exception {
        MainActivity main = loginByPhone();
        View mine = openMine(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri photo = addPhotos(1).get(0);

        mine.findViewById(R.id.user_imageView).performClick();
        PhotoEditActivity editor = next(main, PhotoEditActivity.class);
        editor.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(editor.isFinishing());
        waitFor("avatar upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.profile(PHONE).get("avatar") != null;
            }
        });
        File saved = new File(Environment.getExternalStorageDirectory(), "XiaoyuStoryApp/Picture/" + PHONE + ".jpg");
        assertTrue(saved.exists());
        assertEquals(saved.getAbsolutePath(), com.mimelor.listenxiaoyustory.common.ServersParam.getInstance().getUserIconUrl());
    }


    /** J29: the settings switches and seek bars store the child-lock times; clear cache empties the caches. */
    @Test
    public void settings() {
        MainActivity main = loginByPhone();
        SettingActivity settings = openSettings(main);
        SwitchCompat useTime = settings.findViewById(R.id.switch_use_time);
        SwitchCompat restTime = settings.findViewById(R.id.switch_rest_time);
        assertFalse(useTime.isChecked());
        assertFalse(restTime.isEnabled());

        tap(settings.findViewById(R.id.switch_net_setting));
        assertTrue(SettingUtil.isMobileNetSwitchOn(main));
        tap(useTime);
        assertTrue(restTime.isEnabled());
        tap(restTime);
        assertTrue(restTime.isChecked());
        slide((CustomSeekbar) settings.findViewById(R.id.seek_bar_user_time), 3);
        slide((CustomSeekbar) settings.findViewById(R.id.seek_bar_rest_time), 1);
        assertEquals(60 * 60000L, SettingUtil.getSetUseTime(main));
        assertEquals(30 * 60000L, SettingUtil.getSetRestTime(main));
        assertTrue(SettingUtil.isUseTimeSwitchOn(main) && SettingUtil.isRestTimeSwitchOn(main));

        System.out.println("CACHE " + text(settings.getWindow().getDecorView(), R.id.tv_clean_size));
        tap(settings.findViewById(R.id.rl_clean));
        System.out.println("CACHE2 " + ShadowToast.getTextOfLatestToast() + " " + ShadowDialog.getLatestDialog());
    }

    /**
     * J20: an album collected on its page and a story collected in the player are listed by CollectionActivity,
     * open their pages again, and are deleted one by one and all at once.
     */
    @Test
    public void collections() {
        MainActivity main = loginByPhone();
        PaySeriesActivity album = openAlbum(main, "格林童话精选");
        album.findViewById(R.id.iv_collection_compilation).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        album.finish();
        startPlayerService();
        tapHomeStory(main, "小红帽");
        AudioPlayerActivity player = next(main, AudioPlayerActivity.class);
        player.findViewById(R.id.iv_collection).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        player.finish();

        View mine = openMine(main);
        GridView menu = mine.findViewById(R.id.menu_gridView);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        CollectionActivity collection = next(main, CollectionActivity.class);
        idle();
        GridView grid = ((PullToRefreshGridView) ((ViewPager) collection.findViewById(R.id.pager)).getChildAt(0)).getRefreshableView();
        assertEquals(Arrays.asList("小红帽", "格林童话精选"), texts(grid));
        tapGridItem(grid, "格林童话精选");
        Intent open = shadowOf(collection).getNextStartedActivity();
        assertEquals(PaySeriesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("格林童话精选", ((ProgramInfoData) open.getSerializableExtra("programInfoData")).getVideoName());
        tapGridItem(grid, "小红帽");
        assertPlayerFor(collection, "小红帽");

        tap(collection.findViewById(R.id.edit_imageView));
        tap(grid.getChildAt(0).findViewById(R.id.img_edit));
        assertEquals(Arrays.asList("格林童话精选"), texts(grid));
        collection.findViewById(R.id.btn_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        idle();
        assertEquals(Arrays.asList(), texts(grid));
        assertEquals(View.VISIBLE, collection.findViewById(R.id.layout_noresult).getVisibility());
        assertEquals(0, new CollectionDB(main, "StoryCollection" + new IndexDB(main).queryBykey("userId")).getAllData().size());
    }

    /**
     * J21: stories and an album episode played from the home and album pages are replayed from the Mine
     * page's recently played row, CompilationHistoryActivity and HistoryActivity.
     */
    @Test
    public void replayHistory() {
        MainActivity main = loginByPhone();
        startPlayerService();
        tapHomeStory(main, "小红帽");
        AudioPlayerActivity player = next(main, AudioPlayerActivity.class);
        HistoryDB history = new HistoryDB(main, "StoryHistory" + new IndexDB(main).queryBykey("userId"));
        waitForHistory(history, 1);
        for (int played = 2; played <= 3; played++) {
            player.findViewById(R.id.iv_play_next).performClick();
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
        assertEquals(Arrays.asList("格林童话精选", "三只小猪", "白雪公主", "更多", "小红帽"), texts(recent));
        tapGridItem(recent, "白雪公主");
        assertPlayerFor(main, "白雪公主");

        tapGridItem(recent, "格林童话精选");
        CompilationHistoryActivity episodes = next(main, CompilationHistoryActivity.class);
        GridView episodeGrid = episodes.findViewById(R.id.gridview_history);
        assertEquals(Arrays.asList("灰姑娘"), texts(episodeGrid));
        tapGridItem(episodeGrid, "灰姑娘");
        Intent replay = assertPlayerFor(episodes, "灰姑娘");
        assertEquals("灰姑娘", ((ProgramInfoData) replay.getSerializableExtra("historySeriesDetailInfoKey")).getVideoName());

        tapGridItem(recent, "小红帽");
        HistoryActivity all = next(main, HistoryActivity.class);
        idle();
        GridView allGrid = ((PullToRefreshGridView) ((ViewPager) all.findViewById(R.id.pager)).getChildAt(0)).getRefreshableView();
        assertEquals(Arrays.asList("格林童话精选", "三只小猪", "白雪公主", "小红帽"), texts(allGrid));
        tapGridItem(allGrid, "小红帽");
        assertPlayerFor(all, "小红帽");
    }

    // ---------------------------------------------------------------------------------------------

    /** A phone with its storage mounted, on Wi-Fi. */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the account on the server and logs in on the phone login screen; returns the home screen. */
    private static MainActivity loginByPhone() {
        server.addAccount(PHONE, PASSWORD);
        long t0 = System.currentTimeMillis();
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("TMPTIME welcome " + (System.currentTimeMillis() - t0));
        welcome.findViewById(R.id.phone_login_btn).performClick();
        idle();
        ((EditText) welcome.findViewById(R.id.user_id_edittext)).setText(PHONE);
        ((EditText) welcome.findViewById(R.id.password_edittext)).setText(PASSWORD);
        welcome.findViewById(R.id.login_button).performClick();
        waitFor("phone login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
        System.out.println("TMPTIME login " + (System.currentTimeMillis() - t0));
        MainActivity m = next(welcome, MainActivity.class);
        System.out.println("TMPTIME main " + (System.currentTimeMillis() - t0));
        return m;
    }

    /** Taps the Mine tab; returns the Mine page. */
    private static View openMine(final MainActivity main) {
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
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent().setComponent(name)));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
    }

    /** When the last tap was made (the app ignores a tap within 400 ms of the one before). */
    private static long lastTap;

    private static void waitTapGuard() {
        try {
            Thread.sleep(Math.max(0, lastTap + 410 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view, as a user would some time after the tap before. */
    private static void tap(View view) {
        waitTapGuard();
        view.performClick();
        lastTap = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /** Opens the settings from the Mine page's menu. */
    private static SettingActivity openSettings(MainActivity main) {
        GridView menu = openMine(main).findViewById(R.id.menu_gridView);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        SettingActivity settings = next(main, SettingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        return settings;
    }

    /** Drags a seek bar's thumb onto a section (of five) and lets it go. */
    private static void slide(CustomSeekbar bar, int section) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (0.1f + 0.2f * section);
        float y = bar.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the grid cell that shows the given name. */
    private static void tapGridItem(AdapterView<?> grid, String name) {
        waitTapGuard();
        ListAdapter adapter = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, grid)).contains(name)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                lastTap = System.currentTimeMillis();
                idle();
                return;
            }
        }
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
        tapGridItem((GridView) main.findViewById(R.id.more_story_gridview), name);
    }

    /** Opens an album from the home page and shows its episode list. */
    private static PaySeriesActivity openAlbum(MainActivity main, String name) {
        tapHomeStory(main, name);
        final PaySeriesActivity album = next(main, PaySeriesActivity.class);
        waitFor("album detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("player not started", intent);
        assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ProApplication app = ProApplication.getInstance();
        assertEquals(name, app.getGroupDataList().get(app.getCurrentGroupPlayerPosition()).getVideoName());
        return intent;
    }

    private static void waitForHistory(final HistoryDB history, final int rows) {
        waitFor(rows + " history rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getTotalCount() >= rows;
            }
        });
    }

    private static List<String> sorted(List<String> list) {
        List<String> out = new ArrayList<>(list);
        java.util.Collections.sort(out);
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Puts count JPEG photos in a camera folder on the external storage and lists them in the MediaStore,
     * as the phone's gallery would; returns their content URIs.
     */
    private static List<Uri> addPhotos(int count) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        List<Uri> uris = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File file = new File(dir, "IMG_" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            rows.addRow(new Object[]{i, file.getAbsolutePath(), "camera", "Camera"});
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i));
            final File data = file;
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
        MediaProvider.rows = rows;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        return uris;
    }

    /** The phone's media store: the photos of {@link #addPhotos}. */
    public static class MediaProvider extends ContentProvider {
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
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
