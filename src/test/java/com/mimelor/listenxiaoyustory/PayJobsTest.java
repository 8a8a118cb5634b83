/*
 * Drives the app's album, payment, bought-list and WeChat entry screens under Robolectric: it taps
 * real views, then checks what they show and which requests the test backend received. Most tests
 * log in, reach an album through openAlbum, switch to its episode tab with showEpisodes, and read
 * rows that the adapter builds fresh. Three pieces of static state are shared across tests.
 * firstRequest is set in the @Before method and read by requested(). PayTask's test result is set
 * inside tests and reset in @After. Robolectric's queues of started activities and services are
 * drained before a helper reads the intent it is waiting for.
 */
package com.mimelor.listenxiaoyustory;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimelor.listenxiaoyustory.activity.AudioPlayerActivity;
import com.mimelor.listenxiaoyustory.activity.BoughtActivity;
import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.activity.PaySeriesActivity;
import com.mimelor.listenxiaoyustory.datas.ProgramInfoData;
import com.mimelor.listenxiaoyustory.localdb.CollectionDB;
import com.mimelor.listenxiaoyustory.localdb.IndexDB;
import com.mimelor.listenxiaoyustory.wxapi.WXEntryActivity;
import com.mimelor.listenxiaoyustory.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album page, paying for an album and the bought list, each started from
 * the launcher against the replacement backend, and WeChat's entry screen; then the rules they rest on:
 * the free, paid and bought flags, and that only the preview episodes of an unpaid album play.
 */
public class PayJobsTest extends AppTest {

    /**
     * Credentials for the phone-login account every paying test uses, passed through
     * loginByPhone().
     */
    private static final String PHONE = "13900139000";
    private static final String PASSWORD = "abc123";

    /** The number of requests the backend had received when the test began. */
    private static int firstRequest;

    /** Puts the device on Wi-Fi, where playing and downloading start without asking about mobile data. */
    @Before
    public void prepareDevice() {
        // Taken afresh before each test, so requested() ignores what earlier tests sent; e.g. with
        // 12 requests already logged, only entries from index 12 on are searched.
        firstRequest = server.requests().size();
        useNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void cleanUp() {
        // The PayTask result is static and outlives a test; clearing it restores the unpaid
        // default that payByAlipay relies on for its first attempt.
        PayTask.setTestResultStatus(null);
    }

    /**
     * A paid album opened from the home screen shows its detail, category chips, detail page and episodes
     * with the preview mark, and can be collected and shared; a free album plays all, again on a second tap,
     * and downloads all.
     */
    @Test
    public void albumPage() {
        MainActivity main = loginByPhone();
        final PaySeriesActivity paid = openAlbum(main, "成语故事");
        assertEquals("成语故事", text(paid, R.id.tv_series_name));
        assertEquals("¥ 9.9", text(paid, R.id.tv_paries));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.pay_layout).getVisibility());
        assertEquals("共5个故事", text(paid, R.id.tv_story_count));
        assertTrue(requested("/img/banner/1004.png"));
        assertEquals(Arrays.asList("共5个故事", "小鱼故事", "热播榜", "最新上架", "6岁以上", "智慧启蒙", "成语故事"),
                texts(paid.findViewById(R.id.flowLayout_sort)));
        // The detail tab is a WebView somewhere under R.id.content, so webView() searches that
        // subtree rather than casting the container.
        assertEquals(server.url("/page/detail?id=1004"), shadowOf(webView(paid.findViewById(R.id.content))).getLastLoadedUrl());

        GridView episodes = showEpisodes(paid);
        assertEquals(Arrays.asList("画蛇添足", "亡羊补牢", "刻舟求剑", "叶公好龙", "杯弓蛇影"), names(episodes, false));
        assertEquals(Arrays.asList("画蛇添足"), names(episodes, true));
        // A row's texts come in the order position, name, length, preview mark; the length 01:40
        // is 1×60+40 = 100 seconds.
        assertEquals(Arrays.asList("1", "画蛇添足", "01:40", "试听"), texts(row(episodes, 0)));

        paid.findViewById(R.id.iv_collection_compilation).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collections are kept in a table whose name is "StoryCollection" plus the logged-in
        // user's id, so the lookup must use that same id.
        assertTrue(new CollectionDB(paid, "StoryCollection" + new IndexDB(paid).queryBykey("userId")).isExistById(1004));

        paid.findViewById(R.id.iv_share).performClick();
        waitFor("share panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("Wechat");
            }
        });
        // The share dialog is searched by its visible label, because the button has no id this
        // test refers to.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wechat");
        // The Wechat share starts a chooser, so the real share intent is the one nested in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(paid).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(server.url("/page/share?pid=1004")));

        PaySeriesActivity free = openAlbum(main, "格林童话精选");
        // A free album hides the price with INVISIBLE, which keeps its space, but removes the pay
        // bar with GONE.
        assertEquals(View.INVISIBLE, free.findViewById(R.id.tv_paries).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.pay_layout).getVisibility());
        final GridView list = showEpisodes(free);
        assertTrue(names(list, true).isEmpty());
        free.findViewById(R.id.iv_compilation_play_all).performClick();
        waitFor("first episode playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 0 lists "1" as its position until it plays; the check needs both the stream
                // request for episode 10011 and that change on the row.
                return requested("/epg/terminal?id=10011&") && !texts(row(list, 0)).contains("1");
            }
        });
        // Requests up to here belong to the first play-all, so the second wait only counts what
        // the second tap causes.
        final int played = server.requests().size();
        free.findViewById(R.id.iv_compilation_play_all).performClick();
        waitFor("played all again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // toString joins the new requests into one string, so a single contains() finds
                // the episode's stream request anywhere among them.
                return server.requests().subList(played, server.requests().size()).toString().contains("/epg/terminal?id=10011&");
            }
        });

        // Storage permission is granted before the tap, so the five downloads below depend only on
        // the album being free.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        free.findViewById(R.id.iv_download_all).performClick();
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("青蛙王子", "灰姑娘", "小矮人与鞋匠", "不来梅的音乐家", "金鹅"), downloadsStarted());
    }

    /**
     * With Alipay: unpaid by default, the failure dialog offers to pay again; with a paid result the album
     * is marked bought, the success dialog plays it, and the home screen then opens it as bought.
     */
    @Test
    public void payByAlipay() {
        MainActivity main = loginByPhone();
        final PaySeriesActivity album = openAlbum(main, "成语故事");
        GridView episodes = showEpisodes(album);
        // The payment popup is read from the application shadow, because a PopupWindow is not one
        // of the activity's views.
        album.findViewById(R.id.sure_pay).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertEquals(Arrays.asList("成语故事", "¥9.9", "支付宝支付", "微信支付", "确认支付9.9元"), texts(window.getContentView()));
        // Alipay is the preselected method, so confirming at once pays through PayTask.
        assertTrue(((CheckBox) window.getContentView().findViewById(R.id.alipay_checkbox)).isChecked());

        window.getContentView().findViewById(R.id.confirm_pay_btn).performClick();
        Dialog failed = waitForDialog("支付失败");
        assertEquals(Arrays.asList("支付失败", "重新支付", "取消"), texts(failed.getWindow().getDecorView()));
        // The order made by this attempt; the unified order carries product, content and category
        // ids, and the Alipay path pays it with payType=2.
        String first = server.lastOrder();
        assertTrue(requested("/epg/unifiedOrder?userid=" + new IndexDB(album).queryBykey("userId")
                + "&productid=501&contentid=1004&contenttype=1&categoryid=101&"));
        assertTrue(requested("/epg/payOrders?orderNums=" + first + "&payType=2&"));
        // The backend still has the order unpaid and the page keeps its price and single preview,
        // so a failed result changes nothing on screen.
        assertFalse(server.isPaid(first));
        assertEquals("¥ 9.9", text(album, R.id.tv_paries));
        assertEquals(Arrays.asList("画蛇添足"), names(episodes, true));

        // The left button of the failure dialog is the retry: it closes the dialog and leaves the
        // payment popup open for a second attempt.
        failed.findViewById(R.id.left_btn).performClick();
        assertFalse(failed.isShowing());
        assertTrue(window.isShowing());
        // From here on PayTask returns the status this test treats as paid, until cleanUp resets
        // it.
        PayTask.setTestResultStatus("9000");
        window.getContentView().findViewById(R.id.confirm_pay_btn).performClick();
        Dialog paid = waitForDialog("支付成功");
        assertEquals(Arrays.asList("支付成功", "立即收听", "完成"), texts(paid.getWindow().getDecorView()));
        // On a paid result the app asks the backend for the status of the newest order; each
        // confirm creates a new order, so lastOrder() is this second one.
        assertTrue(requested("/epg/orderStatus?orderNum=" + server.lastOrder() + "&"));
        assertEquals("已购买", text(album, R.id.tv_paries));
        assertEquals(View.GONE, album.findViewById(R.id.pay_layout).getVisibility());
        // Once bought, no row carries the preview mark any more, because every episode plays.
        assertTrue(names(episodes, true).isEmpty());

        // The left button of the success dialog is "listen now", which starts the player on the
        // album's first episode, 10041.
        paid.findViewById(R.id.left_btn).performClick();
        next(album, AudioPlayerActivity.class);
        waitFor("first episode playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/epg/terminal?id=10041&");
            }
        });

        // Opening the album again fetches its detail afresh, so "已购买" here shows the bought state
        // persisted beyond the first page.
        PaySeriesActivity again = openAlbum(main, "成语故事");
        assertEquals("已购买", text(again, R.id.tv_paries));
        assertEquals(View.GONE, again.findViewById(R.id.pay_layout).getVisibility());
    }

    /**
     * With WeChat: the result page shows what WeChat hands it; a cancelled payment offers to pay again,
     * a paid one marks the album bought and "listen now" plays it.
     */
    @Test
    public void payByWeChat() {
        MainActivity main = loginByPhone();
        final PaySeriesActivity album = openAlbum(main, "成语故事");
        showEpisodes(album);
        album.findViewById(R.id.sure_pay).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wechat = window.getContentView().findViewById(R.id.wechat_checkbox);
        // Each tap on the WeChat box toggles it: the first selects WeChat and unchecks Alipay, the
        // second leaves no method chosen.
        wechat.performClick();
        assertFalse(((CheckBox) window.getContentView().findViewById(R.id.alipay_checkbox)).isChecked());
        wechat.performClick();
        window.getContentView().findViewById(R.id.confirm_pay_btn).performClick();
        // With no method chosen, confirming only shows a toast and keeps the popup; the third tap
        // below selects WeChat again.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(window.isShowing());
        wechat.performClick();
        window.getContentView().findViewById(R.id.confirm_pay_btn).performClick();
        waitFor("WeChat pay parameters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The WeChat path asks for payment parameters with payType=1, and the popup closes
                // once that request is made.
                return requested("&payType=1&");
            }
        });
        assertFalse(window.isShowing());

        // WeChat's cancel code lands on the same failure dialog as a failed Alipay result, and the
        // album keeps its price.
        WXPayEntryActivity result = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(Arrays.asList("支付失败", "重新支付", "取消"), texts(result.getWindow().getDecorView()));
        assertEquals("¥ 9.9", text(album, R.id.tv_paries));
        result.findViewById(R.id.left_btn).performClick();
        // Retrying from the result screen finishes it and returns to the still-open popup on the
        // album.
        assertTrue(result.isFinishing());
        assertTrue(window.isShowing());

        final String first = server.lastOrder();
        window.getContentView().findViewById(R.id.confirm_pay_btn).performClick();
        waitFor("a second order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A retry must create a new order number and pay that number with payType=1;
                // comparing against the first rules out reusing the old one.
                return !first.equals(server.lastOrder()) && requested("/epg/payOrders?orderNums=" + server.lastOrder() + "&payType=1&");
            }
        });
        result = weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals(Arrays.asList("支付成功", "立即收听", "完成"), texts(result.getWindow().getDecorView()));
        // The bought state is applied to the album page asynchronously after the result screen, so
        // it is polled for and not asserted directly.
        waitFor("album marked bought", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return View.GONE == album.findViewById(R.id.pay_layout).getVisibility();
            }
        });
        assertEquals("已购买", text(album, R.id.tv_paries));
        result.findViewById(R.id.left_btn).performClick();
        assertTrue(result.isFinishing());
        // "listen now" on the WeChat result screen starts the player through the album activity,
        // so the album's shadow holds the intent.
        assertEquals(AudioPlayerActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    /** WeChat opens the entry screen; an app message's extInfo shows as a toast, a message request opens the launcher. */
    @Test
    public void weChatEntry() {
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        WXAppExtendObject ext = new WXAppExtendObject();
        // The app message's extInfo is the text the entry screen is expected to toast back.
        ext.extInfo = "来自微信的消息";
        show.message = new WXMediaMessage(ext);
        Bundle bundle = new Bundle();
        show.toBundle(bundle);
        WXEntryActivity entry = open(WXEntryActivity.class, fromWeChat("WXEntryActivity", bundle)).get();
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        bundle = new Bundle();
        new GetMessageFromWX.Req().toBundle(bundle);
        entry = open(WXEntryActivity.class, fromWeChat("WXEntryActivity", bundle)).get();
        // A request for a message opens WelcomeActivity, and the entry screen finishes in both
        // cases.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    /** A guest is asked to log in before paying, and no order is made. */
    @Test
    public void guestIsAskedToLogIn() {
        MainActivity main = loginAsGuest();
        PaySeriesActivity album = openAlbum(main, "成语故事");
        album.findViewById(R.id.sure_pay).performClick();
        Dialog ask = waitForDialog("登录后才能购买");
        assertEquals(Arrays.asList("登录后才能购买", "登录", "取消"), texts(ask.getWindow().getDecorView()));
        // No payment popup was ever created for a guest, so the application shadow has none to
        // give.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // The dialog's left button is "log in"; it restarts WelcomeActivity with isExitToLogin
        // set.
        ask.findViewById(R.id.left_btn).performClick();
        Intent login = shadowOf(album).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isExitToLogin", false));
        // Matching without a trailing "&" covers every unified-order request, whatever its
        // parameters.
        assertFalse(requested("/epg/unifiedOrder"));
    }

    /**
     * The bought list shows the user's paid orders from the backend; an order opens its album as bought,
     * where an episode beyond the previews now plays.
     */
    @Test
    public void boughtList() {
        final MainActivity main = loginByPhone();
        // Both orders are marked paid on the backend inside buy(), because the bought list is
        // built from the backend's orders and not from the app's own state.
        String first = buy(main, "成语故事");
        String second = buy(main, "西游记儿童版");

        main.findViewById(R.id.btn_my).performClick();
        waitFor("mine page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.menu_gridView) != null;
            }
        });
        GridView menu = (GridView) main.findViewById(R.id.menu_gridView);
        // The first entry of the mine page's menu grid opens the bought list.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        final BoughtActivity bought = next(main, BoughtActivity.class);
        final GridView list = grid(bought.findViewById(R.id.bought_refresh_gridView));
        waitFor("bought list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertTrue(requested("/epg/orders?"));
        // The newest order comes first: row 0 is the second purchase at ¥ 19.9, row 1 the first at
        // ¥ 9.9.
        assertEquals(2, list.getAdapter().getCount());
        List<String> shown = texts(row(list, 0));
        // The row's texts are passed as the failure message, so a mismatch shows what the row
        // held.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("西游记儿童版", "小鱼故事", "订单号：" + second, "¥ 19.9")));
        shown = texts(row(list, 1));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("成语故事", "小鱼故事", "订单号：" + first, "¥ 9.9")));

        // Row 1 is the first purchase; opening it from the list must show the album as bought
        // without a payment step.
        list.performItemClick(row(list, 1), 1, 1);
        final PaySeriesActivity owned = next(bought, PaySeriesActivity.class);
        waitForDetail(owned);
        assertEquals("成语故事", text(owned, R.id.tv_series_name));
        assertEquals("已购买", text(owned, R.id.tv_paries));
        assertEquals(View.GONE, owned.findViewById(R.id.pay_layout).getVisibility());
        GridView episodes = showEpisodes(owned);
        assertTrue(names(episodes, true).isEmpty());
        assertEquals(View.VISIBLE, owned.findViewById(R.id.ll_compilation_play).getVisibility());
        // Row 4 is the fifth episode, beyond the album's single preview, so it only plays because
        // the album is bought.
        episodes.performItemClick(row(episodes, 4), 4, 4);
        final AudioPlayerActivity player = next(owned, AudioPlayerActivity.class);
        // The backend hands out its address only to a buyer.
        waitForTrack(player, "杯弓蛇影");
        assertTrue(requested("/epg/terminal?id=10045&"));
    }

    /**
     * The rules under the jobs: in an unpaid album only the preview episodes play, from the list, from "free
     * listen" and in the player, which skips the others without asking the backend for them; downloads wait
     * for the purchase.
     */
    @Test
    public void unpaidAlbumPlaysOnlyPreviews() {
        MainActivity main = loginByPhone();
        final PaySeriesActivity album = openAlbum(main, "西游记儿童版");
        assertEquals("¥ 19.9", text(album, R.id.tv_paries));
        final GridView episodes = showEpisodes(album);
        assertEquals(Arrays.asList("美猴王出世", "大闹天宫"), names(episodes, true));
        // With previews limited to two of five, the play-all bar is hidden, so playback starts
        // only from a row or from free listen.
        assertEquals(View.GONE, album.findViewById(R.id.ll_compilation_play).getVisibility());

        // Row 2 is the first non-preview episode; tapping it shows a toast and starts nothing, so
        // the next started activity stays null.
        episodes.performItemClick(row(episodes, 2), 2, 2);
        assertEquals("该节目需购买后才能收听", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
        row(episodes, 2).findViewById(R.id.layout_download).performClick();
        assertEquals("付费节目购买后才能下载", ShadowToast.getTextOfLatestToast());
        // Permission is granted here too, so an empty download list can only come from the album
        // being unpaid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album.findViewById(R.id.iv_download_all).performClick();
        assertTrue(downloadsStarted().isEmpty());

        album.findViewById(R.id.free_listen).performClick();
        final AudioPlayerActivity player = next(album, AudioPlayerActivity.class);
        waitForTrack(player, "美猴王出世");
        player.findViewById(R.id.iv_play_next).performClick();
        waitForTrack(player, "大闹天宫");
        assertTrue(requested("/epg/terminal?id=10051&") && requested("/epg/terminal?id=10052&"));
        // Pressing next on the last preview ends the preview run with a toast and does not move on
        // to episode three.
        player.findViewById(R.id.iv_play_next).performClick();
        waitFor("end of the previews", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "试听已结束，购买后可收听更多".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Ids 10053 to 10055 are the three non-preview episodes; none of them may have been
        // requested from the backend.
        for (int id = 10053; id <= 10055; id++) {
            assertFalse(requested("/epg/terminal?id=" + id + "&"));
        }
    }

    // ---- helpers ----

    private static MainActivity loginByPhone() {
        // Logs in with the shared test account through the base class's two-argument form.
        return loginByPhone(PHONE, PASSWORD);
    }

    /** Taps the album in the home screen's "more stories" grid and waits for its detail and chips. */
    private static PaySeriesActivity openAlbum(final MainActivity main, String name) {
        waitFor("home stories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home grid fills in only after its data arrives, so the search below waits
                // until the grid shows text.
                View grid = main.findViewById(R.id.more_story_gridview);
                return grid != null && texts(grid).size() > 0;
            }
        });
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the login started is no longer of interest
        }
        // Looks the album up by the name shown in its row, so tests do not depend on its position
        // in the grid.
        GridView grid = (GridView) main.findViewById(R.id.more_story_gridview);
        int position = -1;
        // The position < 0 condition stops the loop at the first matching row; if none matches,
        // position stays -1 and the assertion fails naming the album.
        for (int i = 0; i < grid.getAdapter().getCount() && position < 0; i++) {
            if (texts(row(grid, i)).contains(name)) position = i;
        }
        assertTrue(name + " on the home screen", position >= 0);
        grid.performItemClick(row(grid, position), position, position);
        // Drained above, so the next activity the home screen starts is the album this tap opened.
        PaySeriesActivity album = next(main, PaySeriesActivity.class);
        waitForDetail(album);
        return album;
    }

    private static void waitForDetail(final PaySeriesActivity album) {
        waitFor("album detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chip row's first chip is the story count (e.g. "共5个故事"), so more than one
                // text means the category chips have loaded too.
                return texts(album.findViewById(R.id.tv_story_count)).size() > 0
                        && texts(album.findViewById(R.id.flowLayout_sort)).size() > 1;
            }
        });
    }

    /** Opens the album's episode tab and gives its list. */
    private static GridView showEpisodes(PaySeriesActivity album) {
        // The episode tab is opened by its tab view, and the main looper is idled so the list
        // adapter is filled before it is read.
        album.findViewById(R.id.layout_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final GridView list = grid(album.findViewById(R.id.series_refresh_gridView));
        // An empty list fails here, so callers may read row 0 without checking.
        assertTrue(list.getAdapter().getCount() > 0);
        return list;
    }

    private static GridView grid(View pullToRefresh) {
        // PullToRefreshGridView wraps the real GridView; the adapter and item clicks live on the
        // inner view.
        return (GridView) ((PullToRefreshGridView) pullToRefresh).getRefreshableView();
    }

    private static View row(GridView grid, int position) {
        // A null convertView makes the adapter inflate a new row, so any position can be read
        // whether or not the grid has laid it out.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The episode names of the list, or only those with the preview mark. */
    private static List<String> names(GridView episodes, boolean marked) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < episodes.getAdapter().getCount(); i++) {
            View row = row(episodes, i);
            // With marked false every row counts; with it true only rows whose preview mark is
            // visible.
            if (!marked || row.findViewById(R.id.audition).getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    /** The names of the episodes handed to the download service since the last call. */
    private static List<String> downloadsStarted() {
        List<String> names = new ArrayList<String>();
        Intent started;
        // getNextStartedService removes each intent it returns, so repeated calls give only
        // services started since the previous call.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ProgramInfoData data = (ProgramInfoData) started.getSerializableExtra("download_data");
            // Started services without a "download_data" extra are skipped, so other services do
            // not show up as downloads.
            if (data != null) names.add(data.getVideoName());
        }
        return names;
    }

    /**
     * Buys the album with a paid Alipay result, which the backend then hears of from the payment provider;
     * gives the order number.
     */
    private static String buy(MainActivity main, String name) {
        // The popup opens with Alipay preselected, so confirming after setting the paid result
        // goes straight to the success dialog.
        openAlbum(main, name).findViewById(R.id.sure_pay).performClick();
        PayTask.setTestResultStatus("9000");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.confirm_pay_btn).performClick();
        // The right button is the dialog's other choice to "listen now", so no player is started
        // and the home screen stays usable for the next purchase.
        waitForDialog("支付成功").findViewById(R.id.right_btn).performClick();
        String order = server.lastOrder();
        server.markPaid(order);
        return order;
    }

    /** Waits until the player shows the episode with the length of its prepared track (100 s). */
    private static void waitForTrack(final AudioPlayerActivity player, final String name) {
        waitFor("playing " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both texts must show at once; a name without 01:40 means the track is not
                // prepared yet.
                return texts(player.getWindow().getDecorView()).containsAll(Arrays.asList(name, "01:40"));
            }
        });
    }

    private static Dialog waitForDialog(final String message) {
        waitFor("dialog " + message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The message view can be missing on dialogs of other layouts, so its presence is
                // checked before the cast.
                return d != null && d.isShowing() && d.findViewById(R.id.message) != null
                        && message.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
            }
        });
        // The wait has just confirmed this latest dialog shows the message, so it is returned
        // without a second check.
        return ShadowDialog.getLatestDialog();
    }

    /** Plays WeChat's part after a payment: hands the app a PayResp and opens the activity it names. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        // The error code alone decides which result screen WXPayEntryActivity shows.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return open(WXPayEntryActivity.class, fromWeChat("WXPayEntryActivity", bundle)).get();
    }

    /**
     * Sends the app the intent the WeChat SDK delivers to the activity (a request or response bundled via
     * toBundle, checksummed by the SDK's own channel) and gives it.
     */
    private static Intent fromWeChat(String activity, Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        // The queue is drained first, so the intent read after send() is the one MMessageActV2
        // started and not one left over from earlier screens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only WeChat's intent is of interest
        }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target class is built from the app's package plus ".wxapi.", the package both entry
        // activities live in.
        args.targetClassName = app.getPackageName() + ".wxapi." + activity;
        args.content = "weixin://";
        args.bundle = bundle;
        // send() must report success; otherwise there is no intent to read and the test stops
        // here.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Whether the backend received a request holding the text since the test began. */
    private static boolean requested(String part) {
        List<String> lines = server.requests();
        // Matching is by substring, so tests end ids with "&": "/epg/terminal?id=10011&" cannot
        // match id=100110.
        for (String line : lines.subList(firstRequest, lines.size())) {
            if (line.contains(part)) return true;
        }
        return false;
    }

    private static String text(PaySeriesActivity album, int id) {
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    private static void click(View root, String text) {
        // Every TextView in the tree whose text matches is clicked, not only the first one found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // The loop condition also stops at once for a view that is not a ViewGroup; the
        // depth-first search returns the first WebView found, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
