/*
 * Drives the app's download flows end to end under Robolectric: a phone login, then a download
 * control tapped in the player, its playlist window, an album page or the search results. The
 * started service intents are then handed to a DownloadService instance, and the test waits until
 * the DownLoadDB row is marked finished and the file sits in the download folder. Setup mounts
 * external storage, grants write permission, switches to Wi-Fi and records every MediaPlayer the
 * app creates, so offline playback can be checked. The server's request log, counted from the
 * start of each test, shows how many media fetches happened. runDownloadService must follow each
 * tap that starts a command, because nothing downloads until it runs.
 */
package com.mimelor.listenxiaoyustory;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.DownloadActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.activity.SearchActivity;
import com.mimelor.listenxiaoyustory.activity.SearchSecondActivity;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.datas.ProgramList;
import com.mimelor.listenxiaoyustory.download.DownLoadEvenBus;
import com.mimelor.listenxiaoyustory.fragment.MyFragment;
import com.mimelor.listenxiaoyustory.localdb.DownLoadDB;
import com.mimelor.listenxiaoyustory.service.DownloadService;
import com.mimelor.listenxiaoyustory.widget.DialogNetSetActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download jobs: episodes downloaded from the player, the playlist, the album page and the
 * search results through DownloadUtils and DownloadService, and the downloads managed in DownloadActivity.
 */
public class DownloadJobsTest extends AppTest {

    /**
     * Credentials every test here logs in with through loginByPhone(); a guest login is used only
     * where the guest gate is under test.
     */
    private static final String PHONE = "13900139000";
    private static final String PASSWORD = "abc123";

    private ServiceController<DownloadService> downloads;
    /**
     * Raised before each onStartCommand call, so the commands get the ids 1, 2, 3 and so on, as
     * the system hands them out.
     */
    private int startId;
    /**
     * Set by the create listener on every new MediaPlayer, so it always holds the most recently
     * created one; manageDownloads polls it to see offline playback.
     */
    private MediaPlayer player;
    /**
     * count() looks only at requests after this index, so requests already in the log when the
     * test began are ignored.
     */
    private int firstRequest;

    @Before
    public void setUpDevice() {
        // Taken first, before any login in this test, so every request the test causes falls after
        // it.
        firstRequest = server.requests().size();
        // Download controls check for storage, permission and network; Wi-Fi here avoids the
        // mobile-data prompt that unpaidAndMobileDataGates tests on purpose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        useNetwork(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = mediaPlayer;
            }
        });
        bindPlayerService();
    }

    @After
    public void stopDownloads() {
        // Null when no download was started, or when the test destroyed the service itself, as
        // unfinishedDownloadsArePaused does.
        if (downloads != null) {
            downloads.destroy();
        }
    }

    /** The player's download button stores the story and DownloadService fetches it from the backend. */
    @Test
    public void downloadFromPlayer() {
        // Registered before the tap so the very first event, TYPE_INIT, is caught; the finally
        // block unregisters it even when an assertion fails.
        EventLog listener = new EventLog();
        EventBus.getDefault().register(listener);
        try {
            AudioPlayerActivity screen = openToday(loginByPhone(), 0);
            screen.findViewById(R.id.iv_download).performClick();
            // The toast and the icon are checked before runDownloadService, so they come from the
            // tap alone.
            assertEquals(screen.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
            ImageView button = (ImageView) screen.findViewById(R.id.iv_download);
            assertEquals(R.mipmap.play_downloaded, shadowOf(button.getDrawable()).getCreatedFromResId());
            // Without this call the started intent stays queued and no transfer happens.
            runDownloadService();
            ProgramInfoData row = waitForFinished(2004);
            assertEquals(new File(downloadDir(), "小蝌蚪找妈妈.mp3").getPath(), row.getFilePath());
            // File length equal to the row's program size shows the whole body was written, not
            // just part of it.
            assertEquals(row.getProgramSize(), new File(row.getFilePath()).length());
            assertTrue(row.getLrcContent().startsWith("小蝌蚪找妈妈"));
            assertEquals(1, count("GET /media/2004.mp3"));
            // started, progress up to 100 %, finished, then the end of the transfer
            assertEquals(DownLoadEvenBus.TYPE_INIT + "", listener.events.get(0));
            assertTrue(listener.events.toString(), listener.events.contains(DownLoadEvenBus.TYPE_REFRESH_PROGRESS + ":100"));
            // Only the last two entries are compared; the progress entries before them are not
            // counted.
            assertEquals(Arrays.asList(DownLoadEvenBus.TYPE_IS_FINISH + "", DownLoadEvenBus.TYPE_PAUSE + ""),
                    listener.events.subList(listener.events.size() - 2, listener.events.size()));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    /** From the playlist: a story's download button in the player's list window. */
    @Test
    public void downloadFromPlaylist() {
        AudioPlayerActivity screen = openToday(loginByPhone(), 0);
        // tap() waits so the player's tap guard lets the click through; the list window is a
        // PopupWindow, reached through the application shadow.
        tap(screen.findViewById(R.id.iv_play_list));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView list = ((PullToRefreshGridView) window.getContentView()
                .findViewById(R.id.audio_group_list_refresh_gridview)).getRefreshableView();
        // Found by name rather than index; positionOf also accepts a text ending in "-" plus the
        // name.
        int position = positionOf(list, "孔融让梨");
        list.getAdapter().getView(position, null, list).findViewById(R.id.download_imageview).performClick();
        assertEquals(screen.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        runDownloadService();
        waitForFinished(2011);
        // Only the story tapped in the list was queued; the story the player opened on got no row.
        assertNull(row(2004));
    }

    /** From the album page: one episode, then "download all" for the rest. */
    @Test
    public void downloadFromAlbumPage() {
        GridView episodes = openEpisodes(openAlbum(loginByPhone(), "格林童话精选"));
        // Position 1 is episode 10012, which the row checks below confirm; position 0 (10011)
        // stays unqueued.
        episodes.getAdapter().getView(1, null, episodes).findViewById(R.id.layout_download).performClick();
        assertEquals(episodes.getContext().getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(row(10012));
        assertNull(row(10011));
        ((Activity) episodes.getContext()).findViewById(R.id.iv_download_all).performClick();
        runDownloadService();
        for (int id = 10011; id <= 10015; id++) {
            waitForFinished(id);
            // Exactly one media GET for each episode, including 10012, which was queued twice.
            assertEquals(1, count("GET /media/" + id + ".mp3"));
        }
    }

    /** From the search results: the download button of a found story. */
    @Test
    public void downloadFromSearchResults() {
        GridView grid = searchResults("小红帽");
        grid.getAdapter().getView(positionOf(grid, "小红帽"), null, grid).findViewById(R.id.icon_download).performClick();
        assertEquals(grid.getContext().getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        runDownloadService();
        assertEquals(new File(downloadDir(), "小红帽.mp3").getPath(), waitForFinished(2001).getFilePath());
    }

    /** A found item of another media type, as the first download of the screen, downloads to its file too. */
    @Test
    public void otherMediaTypeFromSearchResults() {
        GridView grid = searchResults("小红帽");
        ((ProgramList) grid.getAdapter().getItem(positionOf(grid, "小红帽"))).setMediaType(2);
        grid.getAdapter().getView(positionOf(grid, "小红帽"), null, grid).findViewById(R.id.icon_download).performClick();
        assertEquals(grid.getContext().getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        final File file = new File(downloadDir(), "小红帽.mp3");
        // The row already holds the .mp3 path right after the tap, before the service has run.
        assertEquals(file.getPath(), row(2001).getFilePath());
        runDownloadService();
        // Only the request count and a non-empty file are checked here, not the row's finished
        // flag.
        waitFor("file downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("GET /media/2001.mp3") == 1 && file.length() > 0;
            }
        });
    }

    /**
     * Logs in, types the word, runs the search and waits until the results grid shows a text equal
     * to the word.
     */
    private GridView searchResults(final String word) {
        MainActivity main = loginByPhone();
        main.findViewById(R.id.iv_search_icon).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText(word);
        search.findViewById(R.id.tv_search).performClick();
        final SearchSecondActivity results = next(search, SearchSecondActivity.class);
        waitFor("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(results.findViewById(R.id.search_refresh_gridView)).contains(word);
            }
        });
        return ((PullToRefreshGridView) results.findViewById(R.id.search_refresh_gridView)).getRefreshableView();
    }

    /** The downloads list from Mine; a finished story plays from its file offline; delete one, then all. */
    @Test
    public void manageDownloads() {
        MainActivity main = loginByPhone();
        GridView episodes = openEpisodes(openAlbum(main, "格林童话精选"));
        ((Activity) episodes.getContext()).findViewById(R.id.iv_download_all).performClick();
        runDownloadService();
        for (int id = 10011; id <= 10015; id++) {
            waitForFinished(id);
        }
        final DownloadActivity downloadList = openDownloads(main);
        GridView grid = (GridView) downloadList.findViewById(R.id.download_gridView);
        assertEquals(Arrays.asList("金鹅", "不来梅的音乐家", "小矮人与鞋匠", "灰姑娘", "青蛙王子"), texts(grid));
        // A finished row hides its round progress ring.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.roundProgressBar).getVisibility());

        // Network type -1 stands for no connection, so playback has to come from the file.
        useNetwork(-1);
        // Snapshot of media fetches so far; the same number after playback proves the player made
        // no media request.
        int medias = count("GET /media/");
        // Row 3 is 灰姑娘, whose file path is checked below.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        next(downloadList, AudioPlayerActivity.class);
        final File file = new File(downloadDir(), "灰姑娘.mp3");
        waitFor("offline playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player != null && player.isPlaying();
            }
        });
        // The player's data source is the local file path, not a server URL.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        assertEquals(medias, count("GET /media/"));
        // Wi-Fi again before deleting, so the rest of the test runs online.
        useNetwork(ConnectivityManager.TYPE_WIFI);

        // Edit mode first; the idle lets each row show its delete icon before row 3's icon is
        // tapped.
        downloadList.findViewById(R.id.edit_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(3).findViewById(R.id.img_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("金鹅", "不来梅的音乐家", "小矮人与鞋匠", "青蛙王子"), texts(grid));
        assertFalse(file.exists());
        assertNull(row(10012));
        // Deleting a row starts DownloadService with command flags 153; nextStartedService skips
        // the intents queued before it.
        assertEquals(DownloadService.class.getName(), nextStartedService(153).getComponent().getClassName());

        // "Delete all" only takes effect once the confirm dialog's commit button is pressed.
        downloadList.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), texts(grid));
        assertTrue(downloadList.findViewById(R.id.layout_noresult).isShown());
        // Both the folder and the AudioDownloads table end up empty.
        assertEquals(0, downloadDir().list().length);
        assertTrue(new DownLoadDB(downloadList, "AudioDownloads").getAllData().isEmpty());
    }

    /** A running download paused and resumed from the downloads list. */
    @Test
    public void pauseAndResume() {
        MainActivity main = loginByPhone();
        // Queues 2004 without running the service, so the list opens on an unfinished row.
        openToday(main, 0).findViewById(R.id.iv_download).performClick();
        DownloadActivity downloadList = openDownloads(main);
        File file = runUntilWriting(2004);
        // Tapping the ring of a running row sets its pause flag to 1 at once.
        tapProgress(downloadList, 0);
        assertEquals(1, row(2004).getIsPause());
        // Delivers the pause command; one more second on the main thread must not finish the
        // download.
        runDownloadService();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, row(2004).getIsFinish());

        // A second tap on the same ring resumes the download.
        tapProgress(downloadList, 0);
        assertEquals(0, row(2004).getIsPause());
        runDownloadService();
        ProgramInfoData row = waitForFinished(2004);
        assertEquals(row.getProgramSize(), file.length());
        // Two fetches of the media: the one cut off by the pause and the one after the resume.
        assertEquals(2, count("GET /media/2004.mp3"));
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) downloadList.findViewById(R.id.download_gridView);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.roundProgressBar).getVisibility());
    }

    /** The gates for a guest: the download button asks to log in and stores nothing. */
    @Test
    public void guestMustLogIn() {
        AudioPlayerActivity screen = openToday(loginAsGuest(), 0);
        screen.findViewById(R.id.iv_download).performClick();
        // The guest is sent to WelcomeActivity with isExitToLogin set, instead of a download
        // starting.
        assertTrue(next(screen, WelcomeActivity.class).getIntent().getBooleanExtra("isExitToLogin", false));
        assertNull(row(2004));
        // No intent with the start flags (150) was queued for the service.
        assertNull(nextStartedService(150));
    }

    /** The gates for an unpaid album, and for mobile data until the user allows it once. */
    @Test
    public void unpaidAndMobileDataGates() {
        MainActivity main = loginByPhone();
        // An unpaid album, so both the single-episode and the download-all control are refused.
        PaySeriesActivity paid = openAlbum(main, "成语故事");
        GridView episodes = openEpisodes(paid);
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.layout_download).performClick();
        assertEquals(paid.getString(R.string.pay_download), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assertion cannot pass on the toast of the first tap.
        ShadowToast.reset();
        paid.findViewById(R.id.iv_download_all).performClick();
        assertEquals(paid.getString(R.string.pay_download), ShadowToast.getTextOfLatestToast());
        assertNull(row(10041));

        // Mobile data: the first download tap shows a DialogNetSetActivity and stores nothing.
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        episodes = openEpisodes(openAlbum(main, "格林童话精选"));
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.layout_download).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DialogNetSetActivity && ask.isShowing());
        assertNull(row(10011));
        // After the dialog is cancelled, the same tap on the same episode stores the row and
        // starts the service.
        ask.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.layout_download).performClick();
        assertNotNull(row(10011));
        assertNotNull(nextStartedService(150));
    }

    /** DownloadActivity drops a row whose file has gone, but keeps one that has not started yet. */
    @Test
    public void rowWithoutFileIsDropped() {
        MainActivity main = loginByPhone();
        AudioPlayerActivity screen = openToday(main, 0);
        screen.findViewById(R.id.iv_download).performClick();
        runDownloadService();
        // The finished file is deleted behind the app's back, while its row still says finished.
        assertTrue(new File(waitForFinished(2004).getFilePath()).delete());
        tap(screen.findViewById(R.id.iv_play_list));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView list = ((PullToRefreshGridView) window.getContentView()
                .findViewById(R.id.audio_group_list_refresh_gridview)).getRefreshableView();
        // Queues 2011 without running the service, so it has a row but no file yet.
        list.getAdapter().getView(positionOf(list, "孔融让梨"), null, list).findViewById(R.id.download_imageview).performClick();

        DownloadActivity downloadList = openDownloads(main);
        // On opening, the list drops 2004, whose file is gone, and keeps 2011, which has not
        // started.
        assertEquals(Collections.singletonList("孔融让梨"), texts(downloadList.findViewById(R.id.download_gridView)));
        assertNull(row(2004));
        assertNotNull(row(2011));
    }

    /**
     * With no downloads the app empties the download folder at start; a download left running when the
     * app stopped is shown paused at the next start, and losing the network pauses downloads again.
     */
    @Test
    public void unfinishedDownloadsArePaused() throws Exception {
        // A stray file in the download folder while no download rows exist; the login below must
        // clear it.
        File leftover = new File(downloadDir(), "old.mp3");
        leftover.getParentFile().mkdirs();
        assertTrue(leftover.createNewFile());
        MainActivity main = loginByPhone();
        waitForGone(leftover);

        openToday(main, 0).findViewById(R.id.iv_download).performClick();
        // Stops once the transfer is writing the file; destroying the service then leaves the row
        // unfinished and not paused.
        runUntilWriting(2004);
        downloads.destroy();
        // Reset, so the next runDownloadService call builds a new service instance.
        downloads = null;

        // A second start of the app; the saved login finishes the welcome screen without input.
        final WelcomeActivity welcome = open(WelcomeActivity.class, null).get();
        waitFor("automatic login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
        main = next(welcome, MainActivity.class);
        // At this start the app marks the interrupted download paused.
        waitFor("download paused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(2004).getIsPause() == 1;
            }
        });
        assertEquals(0, row(2004).getIsFinish());

        DownloadActivity downloadList = openDownloads(main);
        // Resumes it from the list, so that the network loss below has a running download to
        // pause.
        tapProgress(downloadList, 0);
        assertEquals(0, row(2004).getIsPause());
        useNetwork(-1);
        // The broadcast the app listens for on connectivity changes; with no network it shows
        // no_net and pauses the row.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(downloadList.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertEquals(1, row(2004).getIsPause());
    }

    /** Records the download events the app posts: the type, and the percent of progress events. */
    public static class EventLog {
        /**
         * One entry for each event received, in arrival order.
         */
        final List<String> events = new ArrayList<String>();

        /**
         * EventBus calls this by its onEvent name. Progress events become "type:percent", with the
         * percent cut to an int (99.6 gives 99); every other event is its type alone.
         */
        public void onEvent(DownLoadEvenBus event) {
            events.add(event.getType() + (event.getType() == DownLoadEvenBus.TYPE_REFRESH_PROGRESS
                    ? ":" + (int) event.getPercent() : ""));
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Does the host's part for DownloadService: hands each intent the app started for it to one service
     * instance, in order, as the system would, before the main thread runs again (so that a pause sent
     * right after a start reaches the service before the download's first callback).
     */
    private void runDownloadService() {
        Intent intent;
        // Drains the whole queue of started services; intents for other services are taken off the
        // queue and skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // Created once on the first matching intent, then reused, so a pause sent later
            // reaches the same instance that runs the transfer.
            if (downloads == null) {
                downloads = Robolectric.buildService(DownloadService.class, intent).create();
            }
            downloads.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Opens a DownLoadDB over the AudioDownloads table on each call and looks up the row for the
     * story; the result is null when the story has no row.
     */
    private static ProgramInfoData row(int videoId) {
        return new DownLoadDB(RuntimeEnvironment.getApplication(), "AudioDownloads").queryByVideoId(videoId);
    }

    private static ProgramInfoData waitForFinished(final int videoId) {
        // Polls until the row exists with its finished flag set to 1, then reads it again so the
        // caller gets its final state.
        waitFor("download of " + videoId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ProgramInfoData row = row(videoId);
                return row != null && row.getIsFinish() == 1;
            }
        });
        return row(videoId);
    }

    /**
     * A tap some time after the last one, as a user makes it: the player drops taps closer than 300 ms
     * by the wall clock.
     */
    private static void tap(View view) {
        // Advances the main looper 500 ms, then sleeps 400 ms of real time, since the player's
        // guard reads the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // performClick returns true only when a click listener handled the tap.
        assertTrue(view.performClick());
    }

    /** The intent next started for the service with the given command flags (150 start ... 153 delete), or null. */
    private static Intent nextStartedService(int command) {
        Intent intent;
        // Takes intents off the queue until one has exactly these flags; every intent with other
        // flags is lost to later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getFlags() == command) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Runs the main thread one task at a time until the condition holds, so that a running download is
     * caught before the rest of its callbacks arrive.
     */
    private static void stepUntil(String what, Callable<Boolean> condition) {
        // A 15 s wall-clock deadline, since the download writes on threads of its own.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                // When the looper is idle, a 2 ms sleep lets those threads post more work;
                // otherwise a single task runs, so the condition is checked after each one.
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(2);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
        } catch (Exception e) {
            // Only checked exceptions from the condition are wrapped; the timeout's AssertionError
            // is an Error and passes through as it is.
            throw new AssertionError(what, e);
        }
    }

    /**
     * Runs the started download commands and the main thread until the download of the story has
     * started (its row no longer paused) and its file is being written; returns the file.
     */
    private File runUntilWriting(final int videoId) {
        runDownloadService();
        // The row already holds its file path before the transfer begins, so the file to watch is
        // known in advance.
        final File file = new File(row(videoId).getFilePath());
        stepUntil("download of " + videoId + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: a row still paused or a file not yet created means the transfer
                // has not begun.
                return row(videoId).getIsPause() == 0 && file.exists();
            }
        });
        return file;
    }

    private static File downloadDir() {
        return new File(Environment.getExternalStorageDirectory(), "XiaoyuStoryApp/Download");
    }

    private static void waitForGone(final File file) {
        waitFor(file + " deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !file.exists();
            }
        });
    }

    /** How many requests the server received in this test whose line starts with the prefix. */
    private int count(String prefix) {
        // Counts by line prefix, so "GET /media/" counts every media fetch and "GET
        // /media/2004.mp3" only one story.
        int n = 0;
        List<String> requests = server.requests();
        for (String line : requests.subList(firstRequest, requests.size())) {
            if (line.startsWith(prefix)) n++;
        }
        return n;
    }

    private static int positionOf(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row's view is built afresh from the adapter; the first row with a matching text
            // wins, and the row number is returned.
            for (String text : texts(grid.getAdapter().getView(i, null, grid))) {
                if (text.equals(name) || text.endsWith("-" + name)) return i;
            }
        }
        throw new AssertionError(name + " not in " + texts(grid));
    }

    /** Taps the round progress button of a row of the downloads list, as it is drawn now. */
    private static void tapProgress(DownloadActivity downloadList, int position) {
        GridView grid = (GridView) downloadList.findViewById(R.id.download_gridView);
        // A freshly built view carries the adapter's current state and listener for that row.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.roundProgressBar).performClick();
    }

    /** Mine tab, then its "downloads" menu item. */
    private DownloadActivity openDownloads(final MainActivity main) {
        main.findViewById(R.id.btn_my).performClick();
        waitFor("mine page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(MyFragment.TAG);
                return f != null && f.getView() != null;
            }
        });
        GridView menu = (GridView) main.getSupportFragmentManager().findFragmentByTag(MyFragment.TAG).getView()
                .findViewById(R.id.menu_gridView);
        // Menu item 2 opens the downloads list.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        return next(main, DownloadActivity.class);
    }

    /** Taps the album in the home screen's "more stories" grid and waits for its page. */
    private static PaySeriesActivity openAlbum(final MainActivity main, String name) {
        // The grid must hold texts before positionOf can find the album by name.
        waitFor("home stories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View grid = main.findViewById(R.id.more_story_gridview);
                return grid != null && texts(grid).size() > 0;
            }
        });
        GridView grid = (GridView) main.findViewById(R.id.more_story_gridview);
        int position = positionOf(grid, name);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        final PaySeriesActivity album = next(main, PaySeriesActivity.class);
        // The page counts as loaded once its story-count view shows text.
        waitFor("album page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(album.findViewById(R.id.tv_story_count)).size() > 0;
            }
        });
        return album;
    }

    /** The album page's episode tab. */
    private static GridView openEpisodes(final PaySeriesActivity album) {
        // Switches the album page to its episode list, which fills from the server.
        album.findViewById(R.id.layout_content).performClick();
        waitFor("episodes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(album.findViewById(R.id.series_refresh_gridView)).size() > 0;
            }
        });
        return ((PullToRefreshGridView) album.findViewById(R.id.series_refresh_gridView)).getRefreshableView();
    }

    private static MainActivity loginByPhone() {
        return loginByPhone(PHONE, PASSWORD);
    }

    /** Taps a story in the home screen's "today" grid; returns the player it opens. */
    private static AudioPlayerActivity openToday(final MainActivity main, int position) {
        waitFor("today's picks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AdapterView<?> grid = main.findViewById(R.id.today_recommend_gridview);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        AdapterView<?> grid = main.findViewById(R.id.today_recommend_gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AudioPlayerActivity screen = next(main, AudioPlayerActivity.class);
        // Lets the player settle for 500 ms before the caller taps anything on it.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        return screen;
    }
}
