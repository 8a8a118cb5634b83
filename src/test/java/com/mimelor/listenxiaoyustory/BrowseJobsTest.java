package com.mimelor.listenxiaoyustory;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.MoreSortActivity;
import com.mimelor.listenxiaoyustory.activity.MoreStoryActivity;
import com.mimelor.listenxiaoyustory.activity.MoreTopicActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.activity.SortActivity;
import com.mimelor.listenxiaoyustory.activity.TopicSecondActivity;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.fragment.MyFragment;
import com.mimelor.listenxiaoyustory.fragment.StoryFragment;
import com.mimelor.listenxiaoyustory.tools.MsgEventBus;
import com.youth.banner.Banner;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing from the home screen the guest login reaches: the story tab, the
 * category, topic and more-stories screens, the bottom tabs.
 */
public class BrowseJobsTest extends AppTest {

    /** The story tab shows every section; the banner cycles and a click opens the album or the player. */
    @Test
    public void storyTab() throws Exception {
        MainActivity main = home();
        assertEquals(Arrays.asList("热播榜", "最新上架", "0-3岁"), texts(main.findViewById(R.id.gridview_sort)));
        assertEquals("今日推荐", text(main, R.id.tv_today_recommand));
        assertEquals(Arrays.asList("小蝌蚪找妈妈", "安徒生童话", "孔融让梨", "十万个为什么"),
                texts(main.findViewById(R.id.today_recommend_gridview)));
        // Topic tiles are images only (TopicReconmmandAdapter sets no text): two tiles, no names.
        GridView topics = main.findViewById(R.id.more_topic_gridview);
        assertEquals("精选专题", text(main, R.id.tv_topic));
        assertEquals(2, topics.getAdapter().getCount());
        assertEquals("更多故事", text(main, R.id.tv_more_story));
        List<String> more = texts(main.findViewById(R.id.more_story_gridview));
        assertEquals(18, more.size());
        assertEquals("格林童话精选", more.get(0));
        // Each home grid is tall enough to lay out every item it holds.
        for (int id : new int[] {R.id.today_recommend_gridview, R.id.more_topic_gridview, R.id.more_story_gridview}) {
            assertAllLaidOut((GridView) main.findViewById(id));
        }

        // The banner holds the six recommended programs and moves on every 5 s.
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.recommend_banner)).getChildAt(0);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        bannerPage(pager).performClick();
        Intent album = startedIntent(main, PaySeriesActivity.class);
        assertEquals("格林童话精选", program(album).getVideoName());
        idle(10000);
        assertEquals(2, pager.getCurrentItem());
        bannerPage(pager).performClick();
        startedIntent(main, AudioPlayerActivity.class);
        assertEquals("小红帽", ProApplication.getInstance().getGroupDataList()
                .get(ProApplication.getInstance().getCurrentGroupPlayerPosition()).getVideoName());

        // A today's pick that is a single story goes to the player, a sort tile to its list.
        tapGap();
        clickItem((AdapterView<?>) main.findViewById(R.id.today_recommend_gridview), 0);
        startedIntent(main, AudioPlayerActivity.class);
        tapGap();
        clickItem((AdapterView<?>) main.findViewById(R.id.gridview_sort), 2);
        assertEquals("0-3岁", category(startedIntent(main, SortActivity.class)).getName());
    }

    /** The bottom tabs switch between story and mine; the play button with an empty queue says so. */
    @Test
    public void bottomTabs() {
        MainActivity main = home();
        assertEquals(Arrays.asList("小鱼故事", "我的"), texts(main.findViewById(R.id.main_buttom_layout)));
        main.findViewById(R.id.btn_my).performClick();
        idle(200);
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(MyFragment.TAG);
        Fragment story = main.getSupportFragmentManager().findFragmentByTag(StoryFragment.TAG);
        assertTrue(mine.isVisible());
        assertFalse(story.isVisible());
        assertTrue(texts(mine.getView()).contains("点击登录"));
        main.findViewById(R.id.btn_Story).performClick();
        idle(200);
        assertTrue(story.isVisible());
        assertFalse(mine.isVisible());

        main.findViewById(R.id.btn_play).performClick();
        assertEquals("播放列表为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A category pages 20 at a time up to its total; an item opens the album page. */
    @Test
    public void sortList() throws Exception {
        MainActivity main = home();
        clickItem((AdapterView<?>) main.findViewById(R.id.gridview_sort), 1);
        final SortActivity sort = next(main, SortActivity.class);
        final PullToRefreshGridView grid = sort.findViewById(R.id.pull_refresh_sort_content);
        waitForCount("first page", grid.getRefreshableView(), 20);
        assertEquals("最新上架", text(sort, R.id.tv_sort_name));
        int before = server.requests().size();
        pull(grid);
        waitForCount("second page", grid.getRefreshableView(), 26);
        assertTrue(server.requests().get(before).contains("start=20&total=20"));
        assertEquals("小红帽", texts(grid.getRefreshableView()).get(6));
        before = server.requests().size();
        pull(grid);
        assertNoRequestSince(before);

        clickItem(grid.getRefreshableView(), 0);
        Intent album = startedIntent(sort, PaySeriesActivity.class);
        assertEquals(1001, program(album).getVideoId());
    }

    /** All categories, the SortHot group first; a tile of any group opens that category's list. */
    @Test
    public void moreSorts() throws Exception {
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_more_sort).getVisibility());
        main.findViewById(R.id.iv_more_sort).performClick();
        MoreSortActivity more = next(main, MoreSortActivity.class);
        final LinearLayout groups = more.findViewById(R.id.layout_id);
        waitFor("three groups", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getChildCount() == 3;
            }
        });
        assertEquals(Arrays.asList("热门分类", "童话故事", "成语故事", "寓言故事", "国学经典"), texts(groups.getChildAt(0)));
        assertEquals(Arrays.asList("按类型", "童话故事", "寓言故事"), texts(groups.getChildAt(1)));
        assertEquals(Arrays.asList("按主题", "成语故事", "国学经典", "科普知识"), texts(groups.getChildAt(2)));

        clickItem(grid(groups.getChildAt(0)), 1);
        final SortActivity sort = next(more, SortActivity.class);
        waitForCount("hot category programs", ((PullToRefreshGridView) sort.findViewById(R.id.pull_refresh_sort_content))
                .getRefreshableView(), 4);
        assertEquals("成语故事", text(sort, R.id.tv_sort_name));
        tapGap();
        clickItem(grid(groups.getChildAt(1)), 1);
        assertEquals("寓言故事", category(startedIntent(more, SortActivity.class)).getName());
        tapGap();
        clickItem(grid(groups.getChildAt(2)), 2);
        assertEquals("科普知识", category(startedIntent(more, SortActivity.class)).getName());
    }

    /** The topic list ends with its short first page; a topic shows its header and its programs. */
    @Test
    public void topics() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.iv_topic_into_second).performClick();
        MoreTopicActivity list = next(main, MoreTopicActivity.class);
        PullToRefreshGridView grid = list.findViewById(R.id.gridview_more_topic);
        waitForCount("topics", grid.getRefreshableView(), 3);
        int before = server.requests().size();
        pull(grid);
        assertNoRequestSince(before);

        clickItem(grid.getRefreshableView(), 1);
        final TopicSecondActivity topic = next(list, TopicSecondActivity.class);
        final PullToRefreshGridView programs = topic.findViewById(R.id.pull_refresh_topic_content);
        waitForCount("topic programs", programs.getRefreshableView(), 6);
        assertEquals("睡前故事", text(topic, R.id.tv_topic_name));
        assertEquals("温柔的声音，伴宝宝甜甜入睡。", text(topic, R.id.extv_desp));
        assertEquals("共6个故事", text(topic, R.id.tv_story_cuont));
        assertEquals(Arrays.asList("小红帽", "卖火柴的小女孩", "拇指姑娘", "睡美人", "渔夫和金鱼", "安徒生童话"),
                texts(programs.getRefreshableView()));
        assertTrue(server.requests().toString().contains("/img/logo/152.png"));
        clickItem(programs.getRefreshableView(), 0);
        startedIntent(topic, AudioPlayerActivity.class);

        // A topic tile on the home screen opens the same page directly.
        clickItem((AdapterView<?>) main.findViewById(R.id.more_topic_gridview), 0);
        assertEquals("动物王国", category(startedIntent(main, TopicSecondActivity.class)).getName());
    }

    /**
     * The more-stories link opens the more-stories screen with the first page of that category; a tap opens an
     * item; a next page that cannot be fetched ends the spinner.
     */
    @Test
    public void moreStories() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.iv_more_to_second).performClick();
        MoreStoryActivity more = next(main, MoreStoryActivity.class);
        final PullToRefreshGridView refresh = more.findViewById(R.id.gridview_more_story);
        GridView grid = refresh.getRefreshableView();
        waitForCount("more stories", grid, 20);
        assertEquals("格林童话精选", texts(grid).get(0));
        // A tapped album opens its page, a tapped story the player.
        clickItem(grid, 0);
        assertEquals("格林童话精选", program(startedIntent(more, PaySeriesActivity.class)).getVideoName());
        clickItem(grid, 6);
        startedIntent(more, AudioPlayerActivity.class);
        server.stop();
        server = null;
        refresh.setRefreshing(false);
        pull(refresh);
        waitFor("spinner ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        more.findViewById(R.id.iv_back_more_story).performClick();
        assertTrue(more.isFinishing());
    }

    /** More stories page 18 at a time and stop at the server's totalNum (26 programs here). */
    @Test
    public void moreStoriesStopAtTotal() throws Exception {
        MainActivity main = home();
        GridView more = main.findViewById(R.id.more_story_gridview);
        int before = server.requests().size();
        loadMore(main);
        waitForCount("second page", more, 26);
        assertAllLaidOut(more);
        assertTrue(server.requests().get(before).contains("id=160&") && server.requests().get(before).contains("start=18&total=8&"));
        assertEquals("司马光砸缸", texts(more).get(17));
        assertEquals("猴子捞月", texts(more).get(20));
        before = server.requests().size();
        loadMore(main);
        assertNoRequestSince(before);
    }

    /** More stories never hold more than 60 programs, however many the category has. */
    @Test
    public void moreStoriesCapAtSixty() throws Exception {
        List<Integer> programs = programsOfCategory(160);
        List<Integer> all = new ArrayList<Integer>(programs);
        programs.addAll(all);
        programs.addAll(all);
        try {
            MainActivity main = home();
            GridView more = main.findViewById(R.id.more_story_gridview);
            for (int count : new int[] {36, 54, 60}) {
                loadMore(main);
                waitForCount(count + " more stories", more, count);
            }
            assertTrue(server.requests().get(server.requests().size() - 1).contains("start=54&total=6&"));
            int before = server.requests().size();
            loadMore(main);
            assertNoRequestSince(before);
            assertEquals(60, more.getAdapter().getCount());
        } finally {
            programs.subList(all.size(), programs.size()).clear();
        }
    }

    /** After a purchase event the home lists and an open category hand the item on as bought. */
    @Test
    public void paidFlagsRefreshedAfterPurchase() throws Exception {
        MainActivity main = home();
        // 成语故事 (1004) is a paid album, fourth in more stories and in the newest list.
        AdapterView<?> more = main.findViewById(R.id.more_story_gridview);
        clickItem(more, 3);
        ProgramInfoData album = program(startedIntent(main, PaySeriesActivity.class));
        assertEquals("成语故事", album.getVideoName());
        assertEquals(1, album.getFree());
        tapGap();
        clickItem((AdapterView<?>) main.findViewById(R.id.gridview_sort), 1);
        SortActivity sort = next(main, SortActivity.class);
        AdapterView<?> newest = ((PullToRefreshGridView) sort.findViewById(R.id.pull_refresh_sort_content)).getRefreshableView();
        waitForCount("newest", newest, 20);

        // As the album page does once the payment went through.
        album.setFree(2);
        EventBus.getDefault().post(new MsgEventBus("updatePayProgramInfo", album));
        clickItem(newest, 3);
        assertEquals(2, program(startedIntent(sort, PaySeriesActivity.class)).getFree());
        tapGap();
        clickItem(more, 3);
        assertEquals(2, program(startedIntent(main, PaySeriesActivity.class)).getFree());
        // Other paid items keep their flag.
        tapGap();
        clickItem(more, 4);
        assertEquals(1, program(startedIntent(main, PaySeriesActivity.class)).getFree());
    }

    // ------------------------------------------------------------------------------------------

    private static MainActivity home() {
        final MainActivity main = loginAsGuest();
        waitForCount("home sections", (AdapterView<?>) main.findViewById(R.id.more_story_gridview), 18);
        waitFor("banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.recommend_banner)).getChildAt(0);
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        // The login screen may ask for the home screen twice (two GOTO_MAIN_ACTIVITY messages); only
        // what the home screen starts from here on is of interest.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    private static void waitForCount(String what, final AdapterView<?> grid, final int count) {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
    }

    /** Nothing more reaches the server once the screen has had time to ask (its spinner closes within 1 s). */
    private static void assertNoRequestSince(int before) throws InterruptedException {
        idle(1500);
        Thread.sleep(300);
        idle(100);
        assertEquals(server.requests().subList(before, server.requests().size()).toString(), before, server.requests().size());
    }

    /** Lets more than the screens' 400 ms double-tap guard pass, on the wall clock they read too. */
    private static void tapGap() throws InterruptedException {
        Thread.sleep(450);
        idle(450);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void assertAllLaidOut(GridView grid) {
        idle(100);
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ProgramInfoData program(Intent intent) {
        return (ProgramInfoData) intent.getSerializableExtra("programInfoData");
    }

    /** The live program list of a catalog category of the replacement backend. */
    @SuppressWarnings("unchecked")
    private static List<Integer> programsOfCategory(int id) throws Exception {
        Field catalog = StoryServer.class.getDeclaredField("catalog");
        catalog.setAccessible(true);
        Object c = catalog.get(server);
        Field categories = c.getClass().getDeclaredField("categories");
        categories.setAccessible(true);
        Object category = ((java.util.Map<Integer, ?>) categories.get(c)).get(id);
        Field programs = category.getClass().getDeclaredField("programs");
        programs.setAccessible(true);
        return (List<Integer>) programs.get(category);
    }

    private static CategoryDatas category(Intent intent) {
        return (CategoryDatas) intent.getSerializableExtra("categoryDataIntent");
    }

    /** The intent of the activity the given one started, without building it. */
    private static Intent startedIntent(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap on a grid row, as the grid itself reports it. */
    private static void clickItem(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position,
                grid.getAdapter().getItemId(position));
    }

    /** The grid inside a block of the all-categories page. */
    private static AdapterView<?> grid(View block) {
        ViewGroup group = (ViewGroup) block;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof AdapterView) return (AdapterView<?>) group.getChildAt(i);
        }
        throw new AssertionError("no grid in " + block);
    }

    /** The banner page on screen: pages are laid out side by side, one pager width apart. */
    private static View bannerPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("banner page " + pager.getCurrentItem() + " not laid out");
    }

    /** A pull-up released past the threshold: the grid calls its refresh listener. */
    private static void pull(PullToRefreshBase<?> view) throws Exception {
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener<View> l = (PullToRefreshBase.OnRefreshListener<View>) listener.get(view);
        l.onRefresh((PullToRefreshBase<View>) view);
    }

    /** Scrolls the story page to its end and drags it up past the load bar. */
    private static void loadMore(MainActivity main) {
        ViewGroup scroll = main.findViewById(R.id.scroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        View layout = main.findViewById(R.id.story_pulltorefresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
    }
}
