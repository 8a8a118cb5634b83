/*
 * Drives the app's search screens end to end under Robolectric. Each test logs in as a guest, taps
 * the home screen's search icon, and walks through the search, results, player, album and voice
 * screens. Along the way it checks views and the requests the shared server recorded. Helpers wrap
 * the recurring steps: openSearch waits for hot words, typeAndSearch and openVoice reach the next
 * screen, results waits for the reply, and count filters the server log. The request log spans the
 * whole class, so each test first marks its size, and count only looks past that mark.
 */
package com.mimelor.listenxiaoyustory;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.common.commontool.permisssion.PermissionActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.iflytek.cloud.SpeechRecognizer;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.activity.SearchActivity;
import com.mimelor.listenxiaoyustory.activity.SearchSecondActivity;
import com.mimelor.listenxiaoyustory.activity.VoiceSearchActivity;
import com.mimelor.listenxiaoyustory.common.ServersParam;
import com.mimelor.listenxiaoyustory.localdb.SearchHistoryDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search jobs (text search with hot words and history, voice search), from the
 * home screen's search icon against the replacement backend.
 */
public class SearchJobsTest extends AppTest {

    /**
     * Hot words expected on the search screen, in display order; the voice screen shows only the
     * first five as hints.
     */
    private static final List<String> HOT_WORDS =
            Arrays.asList("小红帽", "三只小猪", "西游记", "成语", "童话", "寓言", "丑小鸭", "白雪公主");

    /** Requests the server had seen before this test (it serves the whole class). */
    private static int sSeen = 0;

    @Before
    public void markRequests() {
        // Without this mark, count would also see requests from earlier tests. For example, with
        // 12 requests already logged, count scans from index 12 onward.
        sSeen = server.requests().size();
    }

    /**
     * Runs both before and after each test, so a hot-word array left in the ServersParam
     * singleton, or words given to the recognizer, never carry over into the next test.
     */
    @Before
    @After
    public void clearHooks() {
        ServersParam.getInstance().setHotSearchArray(null);
        SpeechRecognizer.setTestWords(null);
    }

    /** Hot words from the backend, a hot word searched, the story opened, back to the search screen. */
    @Test
    public void textSearch() {
        bindPlayerService();
        SearchActivity search = openSearch();
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.flowLayout_hot);
        assertEquals(HOT_WORDS, texts(hot));
        // Exactly one hot-word request asking for entries 0 to 8, matching the eight chips shown.
        assertEquals(1, count("GET /epg/hotwords?", "&start=0&end=8&type=0"));
        // With no stored history, the whole history section stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.rl_history).getVisibility());

        // Child 7 is the last chip, the eighth entry of HOT_WORDS.
        hot.getChildAt(7).performClick();
        SearchSecondActivity second = next(search, SearchSecondActivity.class);
        GridView grid = results(second);
        assertEquals(Arrays.asList("白雪公主"), names(grid));
        // The first search asks for the first page: start 0, with up to 20 items.
        assertEquals(1, count("POST /epg/search?", "&pid=100&sorts=1&start=0&total=20&type=AndroidMobile"));

        // Builds the row view for position 0 from the adapter and clicks it, standing in for a tap
        // on the only result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AudioPlayerActivity player = next(second, AudioPlayerActivity.class);
        assertTrue(texts(player.getWindow().getDecorView()).contains("白雪公主"));

        // Back: a new search screen with the word in its history and the hot words from the cache.
        second.findViewById(R.id.btn_back).performClick();
        SearchActivity again = next(second, SearchActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_history).getVisibility());
        assertEquals(Arrays.asList("白雪公主"), texts(again.findViewById(R.id.flowLayout_history)));
        // Hot words fill in after the screen is created, so the chips may not be there yet.
        waitFor("cached hot words", hasChildren((ViewGroup) again.findViewById(R.id.flowLayout_hot)));
        assertEquals(HOT_WORDS, texts(again.findViewById(R.id.flowLayout_hot)));
        // An empty part matches every hot-word request, so the total is still one: the second
        // search screen did not ask the server again.
        assertEquals(1, count("GET /epg/hotwords?", ""));
    }

    /** The microphone icon, the words heard, "search now", the same results and the word in history. */
    @Test
    public void voiceSearch() {
        SearchActivity search = openSearch();
        // Set before the voice screen opens, so the recognizer reports these words when the
        // session runs.
        SpeechRecognizer.setTestWords("三只小猪");
        VoiceSearchActivity voice = openVoice(search);
        assertEquals(HOT_WORDS.subList(0, 5), texts(voice.findViewById(R.id.voice_notice_list)));

        speak(voice);
        final TextView heard = (TextView) voice.findViewById(R.id.voice_search_content);
        // The recognized text arrives after the session ends, so this waits until the view is
        // shown and holds some text.
        waitFor("words heard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.isShown() && heard.getText().length() > 0;
            }
        });
        assertEquals("三只小猪", heard.getText().toString());

        voice.findViewById(R.id.promptly_search).performClick();
        SearchSecondActivity second = next(voice, SearchSecondActivity.class);
        assertEquals(Arrays.asList("三只小猪"), names(results(second)));
        second.findViewById(R.id.btn_back).performClick();
        assertEquals(Arrays.asList("三只小猪"), texts(next(second, SearchActivity.class).findViewById(R.id.flowLayout_history)));
    }

    /**
     * Typed searches: an empty box starts nothing; 26 matches come as a page of 20 and, pulled up, the
     * remaining 6, after which a pull asks no more; an album opens its series screen; no match shows the
     * no-result view.
     */
    @Test
    public void resultPages() {
        bindPlayerService();
        SearchActivity search = openSearch();
        // Tapping search with the box empty must leave this screen open and start nothing.
        search.findViewById(R.id.tv_search).performClick();
        assertFalse(search.isFinishing());

        // This query matches 26 items, so only the first 20 arrive in the first reply.
        SearchSecondActivity second = typeAndSearch(search, "。");
        final PullToRefreshGridView pull = (PullToRefreshGridView) second.findViewById(R.id.search_refresh_gridView);
        final GridView grid = results(second);
        assertEquals(20, grid.getAdapter().getCount());
        pullUp(pull);
        // The pull sends a second request, and the remaining 6 are appended: 20 + 6 = 26.
        waitFor("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 26;
            }
        });
        assertEquals(1, count("POST /epg/search?", "&start=20&total=20&"));
        // Everything is already loaded, so this pull only shows the refresh indicator and then
        // closes it without asking the server.
        pullUp(pull);
        assertTrue(pull.isRefreshing());
        waitFor("refresh closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
        // Two search requests in total prove the third pull sent none.
        assertEquals(2, count("POST /epg/search?", ""));

        // Position of the album among the results; its row is built from the adapter like a story
        // row.
        int album = names(grid).indexOf("伊索寓言");
        View row = grid.getAdapter().getView(album, null, grid);
        // Album rows hide the download icon.
        assertEquals(View.GONE, row.findViewById(R.id.icon_download).getVisibility());
        grid.performItemClick(row, album, 0);
        final PaySeriesActivity series = next(second, PaySeriesActivity.class);
        // The series screen fills its content after opening, so this waits until the album name
        // appears.
        waitFor("album screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(series.getWindow().getDecorView()).contains("伊索寓言");
            }
        });

        second.findViewById(R.id.btn_back).performClick();
        // A query with no match returns an empty grid and shows the no-result layout instead.
        SearchSecondActivity none = typeAndSearch(next(second, SearchActivity.class), "恐龙");
        assertEquals(0, results(none).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_noresult).getVisibility());
    }

    /**
     * History chips, newest first, at most 8: a chip searches its word again and moves it to the front, a
     * ninth word drops the oldest; deleting asks first, "no" keeps the history, "ok" clears it for good.
     */
    @Test
    public void historyRules() {
        // Writes straight into the same history store the search screen reads, before the screen
        // opens.
        SearchHistoryDB db = new SearchHistoryDB(RuntimeEnvironment.getApplication(), "SearchHistory");
        // Inserts w1 to w8, so w1 is the oldest entry.
        for (int i = 1; i <= 8; i++) {
            db.insertDatas("w" + i);
        }
        SearchActivity search = openSearch();
        ViewGroup history = (ViewGroup) search.findViewById(R.id.flowLayout_history);
        assertEquals(Arrays.asList("w8", "w7", "w6", "w5", "w4", "w3", "w2", "w1"), texts(history));

        // Child 7 is w1, the oldest chip.
        history.getChildAt(7).performClick();
        SearchSecondActivity second = next(search, SearchSecondActivity.class);
        // The chip's word is carried into the results screen's search box.
        assertEquals("w1", ((TextView) second.findViewById(R.id.et_search)).getText().toString());
        second.findViewById(R.id.btn_back).performClick();
        second = typeAndSearch(next(second, SearchActivity.class), "丑小鸭");
        second.findViewById(R.id.btn_back).performClick();
        search = next(second, SearchActivity.class);
        history = (ViewGroup) search.findViewById(R.id.flowLayout_history);
        // w1 moved to the front when searched again; the new word then makes nine, so the oldest,
        // w2, is dropped.
        assertEquals(Arrays.asList("丑小鸭", "w1", "w8", "w7", "w6", "w5", "w4", "w3"), texts(history));

        search.findViewById(R.id.iv_delete_history_search).performClick();
        View dialog = dialogView();
        assertTrue(texts(dialog).contains(search.getString(R.string.record_delete_content)));
        // Cancel closes the dialog and leaves both the view and the store untouched.
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_history).getVisibility());
        assertEquals(8, db.getAllSearchHistory().size());

        search.findViewById(R.id.iv_delete_history_search).performClick();
        // Confirming clears the store and hides both the section and the chip layout.
        dialogView().findViewById(R.id.btn_dialog_commit).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.rl_history).getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(0, db.getAllSearchHistory().size());
    }

    /**
     * Voice search opened before the hot words came and with no history: the hints are the app's own
     * words; a session that hears nothing shows the "say again" notice and no search button.
     */
    @Test
    public void voiceWithoutHotWordsHearsNothing() {
        // Opens the search screen without openSearch, so nothing waits for hot words before the
        // voice screen opens.
        MainActivity main = loginAsGuest();
        main.findViewById(R.id.iv_search_icon).performClick();
        VoiceSearchActivity voice = openVoice(next(main, SearchActivity.class));
        // With no hot words available, the hints come from the app's hot_words resource array.
        assertEquals(Arrays.asList(voice.getResources().getStringArray(R.array.hot_words)),
                texts(voice.findViewById(R.id.voice_notice_list)));

        // No recognizer words were set, so this session hears nothing.
        speak(voice);
        final TextView title = (TextView) voice.findViewById(R.id.search_title_text);
        waitFor("no speech", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().equals(title.getContext().getString(R.string.no_speak));
            }
        });
        // After an empty session, only the notice is visible; the search button and the recognized
        // text stay hidden.
        assertTrue(voice.findViewById(R.id.search_notice_text).isShown());
        assertFalse(voice.findViewById(R.id.promptly_search).isShown());
        assertFalse(voice.findViewById(R.id.voice_search_content).isShown());
    }

    private static SearchActivity openSearch() {
        // Returns only once the hot-word chips exist, so callers can read them at once.
        MainActivity main = loginAsGuest();
        main.findViewById(R.id.iv_search_icon).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        waitFor("hot words", hasChildren((ViewGroup) search.findViewById(R.id.flowLayout_hot)));
        return search;
    }

    private static Callable<Boolean> hasChildren(final ViewGroup group) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Used with waitFor; true as soon as the group has any child, regardless of how
                // many.
                return group.getChildCount() > 0;
            }
        };
    }

    private static SearchSecondActivity typeAndSearch(SearchActivity search, String words) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(words);
        // The search button reads the box's text, so the text must be set before the click.
        search.findViewById(R.id.tv_search).performClick();
        return next(search, SearchSecondActivity.class);
    }

    /** Taps the microphone icon at the right end of the empty search box. */
    private static VoiceSearchActivity openVoice(SearchActivity search) {
        EditText edit = (EditText) search.findViewById(R.id.etSearch);
        // One pixel inside the right padding, where the box's right-hand icon is drawn. For
        // example, with width 600 and right padding 20, x is 579; y is the vertical middle.
        float x = edit.getWidth() - edit.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, edit.getHeight() / 2f, 0));
        // A down event and an up event 50 ms apart at the same point make a tap rather than a
        // drag.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, edit.getHeight() / 2f, 0));
        return next(search, VoiceSearchActivity.class);
    }

    /** Taps the microphone button and grants the permissions the app asks for, as the user would. */
    private static void speak(VoiceSearchActivity voice) {
        voice.findViewById(R.id.speak_icon_image).performClick();
        // The microphone tap opens a permission screen, which must ask for exactly these three
        // permissions, in this order.
        PermissionActivity ask = next(voice, PermissionActivity.class);
        String[] wanted = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), Arrays.asList(wanted));
        // Grants the permissions in the shadow application, then delivers the result with the same
        // request code, as if the system dialog had been answered with every permission allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        int[] granted = new int[wanted.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, wanted, granted);
    }

    /** The results grid once the first reply has been shown. */
    private static GridView results(final SearchSecondActivity second) {
        // The remind view is visible while the search is pending and is hidden once the first
        // reply has been shown.
        final View remind = second.findViewById(R.id.search_remind);
        waitFor("search reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remind.getVisibility() != View.VISIBLE;
            }
        });
        // The grid itself lives inside the pull-to-refresh wrapper.
        return ((PullToRefreshGridView) second.findViewById(R.id.search_refresh_gridView)).getRefreshableView();
    }

    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<String>();
        // Builds each row from the adapter to read its name, so the list follows adapter
        // positions, not what is on screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name_textView)).getText().toString());
        }
        return out;
    }

    /** Scrolls the grid to its end and drags it up, as the user pulls for more. */
    private static void pullUp(PullToRefreshGridView pull) {
        GridView grid = pull.getRefreshableView();
        // Selecting the last item puts the grid at its end, which a pull up needs before it asks
        // for more; idling lets the scroll settle.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float x = pull.getWidth() / 2f;
        // The drag starts at 80% of the height and moves up 60 px per step. For example, with a
        // height of 1000, it goes from 800 to 200 over ten moves.
        float y = pull.getHeight() * 0.8f;
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** The content of the dialog just shown. */
    private static View dialogView() {
        // Running the main looper first lets the dialog finish showing before the latest one is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** How many requests the server saw in this test that start with the prefix and contain the part. */
    private static int count(String prefix, String part) {
        int n = 0;
        List<String> requests = server.requests();
        // Skips requests logged before this test began; an empty part matches every request with
        // the prefix.
        for (String line : requests.subList(sSeen, requests.size())) {
            if (line.startsWith(prefix) && line.contains(part)) n++;
        }
        return n;
    }
}
