package com.zz.testengine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.Utils;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.MyService;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import devicestub.DeviceStandIn;

/**
 * Joins the app as the host would: the device stand-in on loopback, MyService's own binder
 * registered for ServiceEngine's bind, and a UI handler that records every reply.
 */
public final class TestHost {
    public static DeviceStandIn device;
    public static final List<Object> replies = new CopyOnWriteArrayList<>();
    public static final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(msg.obj);
        }
    };

    private TestHost() {
    }

    /** Starts the device stand-in and points the SDK's ports at it. */
    public static DeviceStandIn startDevice() throws Exception {
        device = new DeviceStandIn();
        device.start(0, 0);
        Const.SERVERPORT = device.getSocketPort();
        Const.TELNETPORT = device.getTelnetPort();
        return device;
    }

    /** Binds MyService through ServiceEngine, registers the recorder, and waits for the bind. */
    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        // each test's app is new, as after a process start
        Utils.init(app);
        MyService service = Robolectric.buildService(MyService.class).create().get();
        Intent intent = new Intent(app, MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MyService.class), service.onBind(intent));
        ServiceEngine.getServiceEngine().startService(app);
        ServiceEngine.getServiceEngine().addHandler(recorder);
        idle();
    }

    /** A file the app keeps in its private config folder, e.g. "pppoedialer/config.txt". */
    public static File configFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/" + name);
    }

    /** Starts the stand-in, binds the service and connects the socket to the stand-in. */
    public static DeviceStandIn connectDevice() throws Exception {
        startDevice();
        bindService();
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        await(ConnectSuccessSendMsg.class, 10000);
        return device;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a reply of the type arrives, or fails after the timeout. */
    public static <T> T await(Class<T> type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Object reply : replies) {
                if (type.isInstance(reply)) {
                    replies.remove(reply);
                    return type.cast(reply);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " within " + timeoutMs + " ms; got " + replies);
    }

    /**
     * Runs the main looper with the clock moving (four times real time, so delayed steps and
     * timeouts come due) until done is true; fails after timeoutMs of real time.
     */
    public static void runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(10);
        }
    }

    /** Notes the calls a listener gets: the method names in order, and the arguments of the last of each. */
    public static final class Calls {
        public final List<String> names = new CopyOnWriteArrayList<>();
        private final Map<String, Object[]> args = new ConcurrentHashMap<>();

        /** A listener of the interface that notes each call here. */
        public <T> T of(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, a) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == a[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Calls";
                        }
                        args.put(method.getName(), a == null ? new Object[0] : a);
                        names.add(method.getName());
                        return null;
                    }));
        }

        public boolean has(String name) {
            return names.contains(name);
        }

        /** The i-th argument of the last call of name. */
        public Object arg(String name, int i) {
            return args.get(name)[i];
        }
    }

    public interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper, its clock following real time, until done or fails after ms. */
    public static void waitFor(Check check, long ms) throws Exception {
        waitFor(check, ms, 20);
    }

    /**
     * Runs the main looper until done or fails after ms; its clock moves stepMs for every 20 ms of
     * real time (20 follows real time, 200 goes ten times faster).
     */
    public static void waitFor(Check check, long ms, long stepMs) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
    }

    /** Asks the device stand-in one command on a connection of its own; its answer's first line. */
    public static String ask(String command) throws Exception {
        try (Socket s = new Socket("127.0.0.1", device.getSocketPort())) {
            s.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
            return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    /** The first view of the type in the tree, depth first; null when there is none. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens the screen as the intent starts it; closeScreens leaves it again. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Leaves a screen opened by open, as its exit does. */
    public static void close(Activity screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
                screens.remove(c);
                return;
            }
        }
    }

    /** Leaves the screens opened by open, in order; left open, they would take the next test's replies. */
    public static void closeScreens() {
        try {
            for (ActivityController<?> c : screens) {
                c.pause().stop().destroy();
            }
        } finally {
            screens.clear();
        }
    }
}
