/*
 * Base class for app tests. Before each test it starts the in-process story server once per class,
 * routes traffic through it, and makes AudioPlayerService reachable through bindService. Helper
 * methods then open activities through Robolectric controllers recorded in OPENED, drive the login
 * screens, and wait on the main looper until a condition holds. After each test the recorded
 * activities are destroyed newest first, and the server stops after the last test of the class.
 * Tests must call open or next rather than building activities directly, or their activities are
 * never destroyed.
 */
package com.mimelor.listenxiaoyustory;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelor.listenxiaoyustory.activity.MainActivity;
import com.mimelor.listenxiaoyustory.service.AudioPlayerService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StoryServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement backend: the server is started in-process and
 * the JVM's proxy setting sends the app's own hosts to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Created by the first test of a class and reused by the others until stopServer clears it.
     */
    protected static StoryServer server;

    /** The activities the test opened, in the order it opened them. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The null check makes the start happen only once per class, since stopServer sets the
        // field back to null.
        if (server == null) {
            server = StoryServer.start();
        }
        server.useAsProxy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        bindPlayerService();
    }

    /**
     * The host's part for the player: bindService reaches a real AudioPlayerService, as the system would
     * create and bind it, and the media player takes any address (a 100 s track).
     */
    protected static void bindPlayerService() {
        // Every data source reports a 100 000 ms duration with no preparation delay, so playback
        // code can prepare any URL.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100000, 0);
            }
        });
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // The binder of this single service instance is returned for every bindService call aimed
        // at AudioPlayerService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), service.onBind(null));
    }

    /** Ends the test as the system ends its activities, newest first: their own onDestroy lets go of the app's events. */
    @After
    public void destroyActivities() {
        while (!OPENED.isEmpty()) {
            // Taking from the end destroys the newest activity first; close runs whatever
            // lifecycle steps the controller has not yet run.
            OPENED.remove(OPENED.size() - 1).close();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper, its clock going on as the real one does, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The 15 s limit is real wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Each round advances the main looper clock by 20 ms and runs what has become due;
                // the sleep gives server and network threads real time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                // A null or false result keeps the loop waiting.
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test with the wait's name attached.
            throw new AssertionError(what, e);
        }
        // The recorded server requests are printed to show how far the app got.
        fail("timed out waiting for " + what + "; requests: " + server.requests());
    }

    /** The next activity the given one started, created as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getName() + " but " + intent.getComponent().getClassName() + " was started");
        }
        return open(type, intent).get();
    }

    /** Creates the activity as the system would, and destroys it after the test. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    /** Opens the launcher activity and logs in as a guest; returns the home screen. */
    public static MainActivity loginAsGuest() {
        ActivityController<WelcomeActivity> controller = open(WelcomeActivity.class, null);
        controller.get().findViewById(R.id.anonymous_login_tv).performClick();
        return enter(controller);
    }

    /** Makes the phone account on the backend and logs in on the phone login screen; returns the home screen. */
    public static MainActivity loginByPhone(String phone, String password) {
        server.addAccount(phone, password);
        ActivityController<WelcomeActivity> controller = open(WelcomeActivity.class, null);
        WelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.phone_login_btn).performClick();
        // Runs the work posted by the click, so the phone login fields are ready before text is
        // typed into them.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) welcome.findViewById(R.id.user_id_edittext)).setText(phone);
        ((EditText) welcome.findViewById(R.id.password_edittext)).setText(password);
        welcome.findViewById(R.id.login_button).performClick();
        return enter(controller);
    }

    /** Waits for the login to finish the welcome screen, which the system then destroys, and opens the home screen. */
    private static MainActivity enter(ActivityController<WelcomeActivity> controller) {
        final WelcomeActivity welcome = controller.get();
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        // The welcome screen is destroyed before the home screen opens, as the system would after
        // finish.
        controller.destroy();
        assertNotNull("the home screen was not started", intent);
        return open(MainActivity.class, intent).get();
    }

    /** Connects the device to a network of the given type, or to none for -1. */
    protected static void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network; any other value is a connected, available
        // network with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Every text shown in a view tree, adapter rows included. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Rows are built fresh from the adapter instead of reading the attached children,
                // so rows that are off-screen or not yet laid out are included.
                collect(adapter.getView(i, null, (ViewGroup) view), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Plain groups are walked through their children in child order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
