package com.torrizo.hilolive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrizo.hilolive.ui.LoginActivity;
import com.torrizo.hilolive.ui.PhoneLoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.ServerStandIn;

/**
 * Runs the real app (HiloLiveApplication from the manifest) under Robolectric against the server
 * stand-in in the test's JVM, on free ports, through the hilolive.server setting (utils/NetUtils).
 * Use it as a {@code @Rule} in a {@code @RunWith(RobolectricTestRunner.class)} test:
 * {@link #startApp()}, {@link #logInByPhone(String)}, {@link #waitUntil(String, Callable)},
 * {@link #current()}, {@link #server}. It plays the system's part: it starts the services and
 * activities the app asks for (one task, a back stack, results to the caller) as the main looper
 * idles while the app's Netty threads talk to the stand-in.
 */
public class StandInRule extends ExternalResource {
    /** How long {@link #waitUntil} waits by default. */
    public static final long TIMEOUT_MS = 10000;

    public ServerStandIn server;
    /** HTTP(S) addresses off this machine the app asked for (none should be). */
    public final List<URI> outsideAddresses = new java.util.concurrent.CopyOnWriteArrayList<URI>();
    private static final ProxySelector SYSTEM_PROXY = ProxySelector.getDefault();
    private final boolean ownServer;
    private final List<Entry> stack = new ArrayList<Entry>();
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private int startId;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** A stand-in of its own, on free ports. */
    public StandInRule() {
        this.ownServer = true;
    }

    /** Uses a stand-in that outlives the test (kept between tests to keep its state). */
    public StandInRule(ServerStandIn server) {
        this.server = server;
        this.ownServer = false;
    }

    @Override
    protected void before() throws Throwable {
        if (server == null) {
            server = ServerStandIn.start(0, 0, 0);
        }
        System.setProperty("hilolive.server", server.host());
        System.setProperty("hilolive.server.lbsPort", "" + server.lbsPort());
        System.setProperty("hilolive.server.httpPort", "" + server.httpPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // FileProvider keeps the roots it read first in a static cache, which would outlive an earlier test's storage root.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A safety net: an HTTP call to anything but this machine goes to a closed local port instead.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host == null || host.equals("localhost") || host.startsWith("127.")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                outsideAddresses.add(uri);
                System.out.println("[StandInRule] refused an outside address: " + uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Override
    protected void after() {
        stop();
        if (!outsideAddresses.isEmpty()) {
            throw new AssertionError("the app asked for addresses off this machine: " + outsideAddresses);
        }
    }

    public HiloLiveApplication app() {
        return HiloLiveApplication.getInstance();
    }

    /** Starts the app from its launcher (LaunchActivity) and returns once LaunchActivity has left. */
    public Activity startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        push(launcher, -1);
        return waitUntil("the app leaves LaunchActivity", () -> !(current() instanceof LaunchActivity) ? current() : null);
    }

    /** Opens an activity from outside the app (as another app or the system does) and returns it. */
    public Activity open(Intent intent) {
        push(intent, -1);
        pump();
        return current();
    }

    /**
     * Logs a new user in by phone as a user does: LoginActivity's phone button, the code the HTTP
     * stand-in sends by "SMS", then login; returns MainActivity.
     */
    public MainActivity logInByPhone(String phone) {
        LoginActivity login = waitFor(LoginActivity.class);
        click(login, R.id.phone_btn);
        PhoneLoginActivity phoneLogin = waitFor(PhoneLoginActivity.class);
        type(phoneLogin, R.id.phone_login_phone, phone);
        click(phoneLogin, R.id.phone_login_code_btn);
        Integer code = waitUntil("the verify code for " + phone, () -> server.state().verifyCode(phone));
        type(phoneLogin, R.id.phone_login_code, "" + code);
        click(phoneLogin, R.id.phone_login_btn);
        return waitFor(MainActivity.class);
    }

    /** Waits until the current activity is of this type and returns it. */
    public <T extends Activity> T waitFor(Class<T> type) {
        return waitUntil(type.getSimpleName() + " on top", () -> type.isInstance(current()) ? type.cast(current()) : null);
    }

    /** {@link #waitUntil(String, long, Callable)} with {@link #TIMEOUT_MS}. */
    public <T> T waitUntil(String what, Callable<T> condition) {
        return waitUntil(what, TIMEOUT_MS, condition);
    }

    /**
     * Idles the main looper, starts what the app asked for, and sleeps a little, until the
     * condition gives a value other than null or false (returned); fails after timeoutMs.
     */
    public <T> T waitUntil(String what, long timeoutMs, Callable<T> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            try {
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on screen: " + describe());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on by this much (delayed posts, timers on the main looper), then settles. */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        pump();
    }

    /** The user switches to another app (a pay app) and comes back: the top activity pauses, stops, restarts, resumes. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        pump();
        top.restart().resume();
        pump();
    }

    /**
     * The system's own screens the app asked for (a component outside the app, or an implicit intent such as picking a picture; e.g. the screen
     * capture consent), not started; {@link #answer} gives the result a user's choice there gives.
     */
    public final List<ShadowActivity.IntentForResult> systemRequests = new ArrayList<ShadowActivity.IntentForResult>();

    private static boolean isSystemScreen(Intent intent) {
        // An implicit intent (pick a picture, take a photo) is another app's screen too.
        return intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Answers the oldest system request with this result (to the activity on top) and settles. */
    public void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = systemRequests.remove(0);
        shadowOf(current()).receiveResult(request.intent, resultCode, data);
        pump();
    }

    /** The activity on top (resumed), or null. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The activities of the task, bottom first. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<Activity>();
        for (Entry e : stack) {
            list.add(e.controller.get());
        }
        return list;
    }

    /** The started service of this type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = services.get(type.getName());
        return c == null ? null : (T) c.get();
    }

    public void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id) + " in " + activity);
        }
        click(view);
    }

    /** Taps a view as a user does: it fails unless the view is shown with some of it on screen. */
    public void click(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            fail("not on screen: " + (view.getId() == View.NO_ID ? view : view.getResources().getResourceEntryName(view.getId())));
        }
        view.performClick();
        pump();
    }

    public void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts the activity shows on screen (TextViews, hints of empty fields), one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a view shows (e.g. a dialog's window.getDecorView()), one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((TextView) view).getHint() != null) {
                text = "[" + ((TextView) view).getHint() + "]";
            }
            if (text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    private String describe() {
        StringBuilder sb = new StringBuilder();
        for (Activity a : activities()) {
            sb.append(a.getClass().getSimpleName()).append(a.isFinishing() ? "(finishing) " : " ");
        }
        Activity a = current();
        HiloLiveApplication app = HiloLiveApplication.getInstance();
        return (a == null ? "nothing" : texts(a).replace('\n', '|')) + "; task: " + sb
                + "; uid " + app.selfUid + ", connected " + app.connected + ", connecting " + app.connecting
                + ", hasLoaded " + app.launchLoginPending + ", channel " + app.socketChannel;
    }

    /**
     * One round of the system's work: runs what is due on the main looper, removes finished
     * activities (the one below gets its result and resumes), starts the activities asked for,
     * then the services asked for. A service starts a moment after it was asked for, as on a
     * device, so the thread that asked runs on before the service's connection answers.
     */
    public void pump() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    pop(i);
                    changed = true;
                }
            }
            ShadowActivity.IntentForResult started;
            while ((started = app.getNextStartedActivityForResult()) != null) {
                if (isSystemScreen(started.intent)) {
                    systemRequests.add(started);
                } else {
                    push(started.intent, started.requestCode);
                }
                changed = true;
            }
            if (app.peekNextStartedService() != null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Intent service;
                while ((service = app.getNextStartedService()) != null) {
                    startService(service);
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            return; // an implicit intent (another app's service, e.g. the Play Store's billing): not installed here
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            clearStack();
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller;
        if (top != null) {
            top.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(c, requestCode));
        c.setup();
        if (top != null) {
            top.stop();
        }
    }

    /** Takes a finished activity off the stack; the one below it gets the result and comes back. */
    private void pop(int index) {
        Entry entry = stack.remove(index);
        if (index < stack.size()) {
            entry.controller.destroy();
            return;
        }
        entry.controller.pause();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
            if (entry.requestCode >= 0) {
                Activity done = entry.controller.get();
                shadowOf(below.get()).receiveResult(entry.controller.getIntent(),
                        shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            below.restart().resume();
        }
        entry.controller.stop().destroy();
    }

    /** Ends every activity, the top one first. */
    private void clearStack() {
        boolean top = true;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.remove(i);
            try {
                if (top) {
                    entry.controller.pause().stop();
                }
                entry.controller.destroy();
            } catch (RuntimeException e) {
                System.out.println("[StandInRule] ending " + entry.controller.get() + ": " + e);
            }
            top = false;
        }
    }

    /** Closes the app's link, destroys its activities and services, stops an own stand-in. */
    public void stop() {
        HiloLiveApplication app = HiloLiveApplication.getInstance();
        if (app != null) {
            if (app.heartbeatTimer != null) {
                app.heartbeatTimer.cancel();
                app.heartbeatTimer = null;
            }
            if (app.socketChannel != null) {
                app.socketChannel.close().awaitUninterruptibly(2000);
            }
        }
        clearStack();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        if (ownServer && server != null) {
            server.stop();
            server = null;
        }
        // LocalBroadcastManager is a process-wide singleton; the next test's app gets a new one.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ProxySelector.setDefault(SYSTEM_PROXY);
        System.clearProperty("hilolive.server");
        System.clearProperty("hilolive.server.lbsPort");
        System.clearProperty("hilolive.server.httpPort");
    }
}
