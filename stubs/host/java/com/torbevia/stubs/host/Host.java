/*
 * What the host (Robolectric) must do beside the app and the analyzer stand-in, as a phone would
 * by itself: Bluetooth on with the BLE feature, a discovery that finds the devices in range, the
 * app's services started and destroyed when it asks, and the main thread kept running (with its
 * clock following real time) while a run waits; each run a new process. Shared by the start class
 * and the tests.
 */
package com.torbevia.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class Host {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApplication = shadowOf(application);
    private final List<BluetoothDevice> inRange = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private long lastPump = System.currentTimeMillis();
    /** The app's activities, the one on screen last; and the intents meant for other apps. */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    public final List<Intent> otherApps = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> turnedWhileCovered = new HashSet<>();

    /** A new run is a new process: the local broadcast manager of an earlier run (a static) is not kept. */
    public Host() {
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The end of the run, as when the process ends: the services and the activities still there are destroyed. */
    public void close() {
        // The app's loading threads end first, so that nothing of this run posts into the next one
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("AsyncTask")
                && Arrays.stream(t.getValue()).anyMatch(frame -> frame.getMethodName().equals("doInBackground"))), 30000);
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        services.clear();
        for (ActivityController<? extends Activity> a : activities)
            a.get().finish();
        dropFinished();
    }

    /** Bluetooth switched on, on a phone with Bluetooth LE. */
    public void bluetoothOn() {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The user allows what the app asks for at its start (storage, then location). */
    public void allowPermissions() {
        shadowApplication.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A device that the next discoveries find. */
    public void inRange(BluetoothDevice device) {
        inRange.add(device);
    }

    /**
     * One turn of the host: a discovery the app started finds the devices in range and ends;
     * services asked for are started or destroyed; the main looper runs what is due, its clock
     * moved on by the real time since the last turn.
     */
    public void pump() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isDiscovering()) {
            for (BluetoothDevice device : inRange)
                application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_NAME, device.getName()));
            adapter.cancelDiscovery();
            application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        Intent intent;
        while ((intent = shadowApplication.getNextStartedService()) != null)
            start(intent);
        while ((intent = shadowApplication.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null)
                service.destroy();
        }
        while ((intent = shadowApplication.getNextStartedActivity()) != null)
            show(intent);
        ActivityController<? extends Activity> top = activities.peekLast();
        dropFinished();
        if (top != null && top != activities.peekLast() && !activities.isEmpty()) {
            ActivityController<? extends Activity> back = activities.peekLast();
            if (turnedWhileCovered.remove(back)) // it comes back in the new orientation
                back.configurationChange(application.getResources().getConfiguration());
            back.restart().resume().visible();
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastPump)));
        lastPump = now;
    }

    /** Starts the app from its launcher, as a tap on its icon does, and returns what shows. */
    public Activity launch() {
        show(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        return current();
    }

    /** The activity on screen. */
    public Activity current() {
        return activities.isEmpty() ? null : activities.peekLast().get();
    }

    /** The back key, then the host's turn. */
    public Activity back() {
        current().onBackPressed();
        pump();
        return current();
    }

    /** Turns the phone: the activity on screen is recreated in the new orientation unless it handles it; those under it are when they come back. */
    public Activity rotate(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        ActivityController<? extends Activity> top = activities.peekLast();
        turnedWhileCovered.addAll(activities);
        turnedWhileCovered.remove(top);
        top.configurationChange(application.getResources().getConfiguration());
        pump();
        return current();
    }

    /** Shows the activity an intent names, as the system would: it covers the one on screen. */
    private void show(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(application.getPackageName())) {
            otherApps.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        for (ActivityController<? extends Activity> a : activities) {
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && a.get().getClass() == type;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || clearTop
                    || (a.get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0)
                a.get().finish();
        }
        ActivityController<? extends Activity> top = activities.peekLast();
        if (top != null)
            top.pause().stop();
        activities.addLast(Robolectric.buildActivity(type, intent).setup());
        dropFinished();
    }

    /** Destroys the activities that finished; the one on screen is paused and stopped first. */
    private void dropFinished() {
        ActivityController<? extends Activity> top = activities.peekLast();
        for (ActivityController<? extends Activity> a : new ArrayList<>(activities)) {
            if (a.get().isFinishing()) {
                if (a == top)
                    a.pause().stop();
                a.destroy();
                activities.remove(a);
            }
        }
    }

    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + name, e);
            }
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the host until done is true (true) or timeoutMs have passed (false). */
    public boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (done.getAsBoolean())
                return true;
            if (System.currentTimeMillis() >= end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the host for ms milliseconds. */
    public void run(long ms) {
        waitFor(() -> false, ms);
    }
}
