/*
 * Stand-in for the analyzer device, run under Robolectric: the combustion analyzer that the app
 * drives over Bluetooth LE. It is a BLE device (Robolectric's BluetoothDevice shadow) that takes
 * the app's connectGatt, offers one service with the command, response and notify
 * characteristics of KigazGattAttributes, and answers each command of liste_commande the way
 * gattCallBack reads it: a ready notification [0xFE, command, length], then the reply in parts,
 * the next part on each continuation command, put in place and announced by the same
 * notification. While a live measure runs it notifies its values.
 * Notifications come from its own thread ("radio"), as from a real device. Its state and every
 * frame come from AnalyzerState (a data file). Tests can make it ask to stop, switch off, lose
 * the link, answer with an error frame, or not answer at all.
 */
package com.torbevia.stubs.analyzer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.torbevia.bluetooth.KigazGattAttributes;
import com.torbevia.bluetooth.KigazGattAttributes.liste_commande;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Analyzer implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final UUID SERVICE = UUID.fromString("d828a439-eb5c-4831-a24d-b4664c8a4985");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Bytes per read, as on a link with the default ATT MTU. */
    static final int PART = 20;
    /** From a command to its ready notification, and to the first live values. */
    static final long DELAY_MS = 20;
    /** From a continuation command to its part being in place and announced. */
    static final long PART_MS = 40;
    /** Between two rounds of live values (the app keeps at most one value a second). */
    static final long ROUND_MS = 1100;
    /** From a print command to "print finished". */
    static final long PRINT_MS = 1000;
    static final int SUITE = liste_commande.cmd_suite_trame.getValue();

    public final AnalyzerState state;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic command = characteristic(KigazGattAttributes.ATT_COMMAND,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic response = characteristic(KigazGattAttributes.ATT_REPONSE,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic notify = characteristic(KigazGattAttributes.ATT_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "analyzer radio");
        t.setDaemon(true);
        return t;
    });

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean linkUp, notifying;
    private byte[] frame = {(byte) 0xFF, 0, 0};
    private ScheduledFuture<?> stream;
    private int streamRun;
    private int silent, errorNumber;
    private final List<byte[]> commands = new ArrayList<>();

    public Analyzer(AnalyzerState state) {
        this.state = state;
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(cccd);
        response.setValue(frame);
        service.addCharacteristic(command);
        service.addCharacteristic(response);
        service.addCharacteristic(notify);
    }

    /** The analyzer of the data file named by -Danalyzer.data, else of analyzer.properties. */
    public Analyzer() {
        this(AnalyzerState.load());
    }

    private BluetoothGattCharacteristic characteristic(String uuid, int properties, int permissions) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, permissions);
    }

    /** Switches the device on: the adapter knows it by its address and name; connections come here. */
    public BluetoothDevice install() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(state.get("ble.address"));
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(state.get("ble.name"));
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this);
        return device;
    }

    public BluetoothDevice device() {
        return device;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        synchronized (this) {
            stopStream();
            gatt = g;
            app = shadow.getGattCallback();
            linkUp = false;
            notifying = false;
        }
        shadow.setGattCallback(new Link(app));
    }

    // ---------------------------------------------------------------- hooks for a test

    /** The device asks the app to stop the live measure: [0xFC, 0x51, 1]. */
    public void requestStop() {
        radio.execute(() -> send(currentGatt(), new byte[] {(byte) 0xFC, 0x51, 1}));
    }

    /** The device is switched off: it says so [0xFB], then the link drops. */
    public void switchOff() {
        BluetoothGatt g = currentGatt();
        radio.execute(() -> send(g, new byte[] {(byte) 0xFB}));
        radio.schedule(() -> drop(g, 0x13), 100, TimeUnit.MILLISECONDS);
    }

    /** The link is lost, with this GATT status (0, or an error such as 8 for a timeout). */
    public void dropLink(int status) {
        BluetoothGatt g = currentGatt();
        radio.execute(() -> drop(g, status));
    }

    /** The next n exchanges get no answer at all: a command, or a read of its reply (as out of reach). */
    public synchronized void silence(int n) {
        silent = n;
    }

    /** A read of the reply while silent: counted, and left unanswered. */
    private synchronized boolean unanswered(BluetoothGattCharacteristic c) {
        if (c != response || silent == 0)
            return false;
        silent--;
        return true;
    }

    /** The next command is answered with the error frame [0xFF, command, number]. */
    public synchronized void failNext(int number) {
        errorNumber = number;
    }

    public void setProbe(int status, int seconds) {
        state.setProbe(status, seconds);
    }

    /** Every command received, in order. */
    public synchronized List<byte[]> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized boolean isLinkUp() {
        return linkUp;
    }

    public synchronized boolean isStreaming() {
        return stream != null;
    }

    public void close() {
        radio.shutdownNow();
    }

    // ---------------------------------------------------------------- the device's side

    private synchronized BluetoothGatt currentGatt() {
        return gatt;
    }

    private void received(BluetoothGatt g, byte[] v) {
        byte[] ready;
        boolean printing;
        synchronized (this) {
            if (g != gatt || !linkUp || v == null || v.length == 0)
                return;
            commands.add(v);
            int op = v[0] & 0xFF;
            if (op == SUITE) {
                int from = v.length > 1 ? v[1] & 0xFF : 0;
                byte[] part = from < frame.length
                        ? Arrays.copyOfRange(frame, from, Math.min(from + PART, frame.length))
                        : new byte[] {(byte) 0xFF, (byte) op, AnalyzerState.NO_SUCH_RECORD};
                byte[] partReady = {(byte) 0xFE, (byte) op, (byte) frame.length};
                radio.schedule(() -> {
                    synchronized (this) {
                        response.setValue(part);
                    }
                    send(g, partReady);
                }, PART_MS, TimeUnit.MILLISECONDS);
                return;
            }
            if (silent > 0) {
                silent--;
                return;
            }
            if (op == liste_commande.cmd_stop_online.getValue())
                stopStream();
            if (errorNumber != 0) {
                frame = new byte[] {(byte) 0xFF, (byte) op, (byte) errorNumber};
                errorNumber = 0;
            } else if (op == liste_commande.cmd_mes_online.getValue() && v.length > 1 && (v[1] & 0xFF) == 0xFF) {
                startStream(g); // all channels: the values come as notifications, no reply
                return;
            } else {
                frame = state.reply(v);
            }
            response.setValue(Arrays.copyOf(frame, Math.min(PART, frame.length)));
            ready = new byte[] {(byte) 0xFE, (byte) op, (byte) frame.length};
            printing = op == liste_commande.cmd_print.getValue() && frame[0] == (byte) op;
        }
        radio.schedule(() -> send(g, ready), DELAY_MS, TimeUnit.MILLISECONDS);
        if (printing) // then the ticket is out
            radio.schedule(() -> send(g, new byte[] {(byte) 0xFC, ready[1], 0}), PRINT_MS, TimeUnit.MILLISECONDS);
    }

    private void startStream(BluetoothGatt g) {
        stopStream();
        int run = ++streamRun;
        stream = radio.scheduleWithFixedDelay(() -> {
            for (byte[] value : state.liveRound(System.currentTimeMillis() / 1000.0)) {
                synchronized (this) {
                    if (run != streamRun)
                        return;
                }
                send(g, value);
            }
        }, DELAY_MS, ROUND_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopStream() {
        streamRun++;
        if (stream != null)
            stream.cancel(false);
        stream = null;
    }

    /** A notification, on the radio thread, if the app listens on this link. */
    private void send(BluetoothGatt g, byte[] v) {
        BluetoothGattCallback to;
        synchronized (this) {
            if (g == null || g != gatt || !linkUp || !notifying || isClosed(g))
                return;
            to = app;
            notify.setValue(v);
        }
        to.onCharacteristicChanged(g, notify, v);
    }

    private void drop(BluetoothGatt g, int status) {
        BluetoothGattCallback to;
        synchronized (this) {
            if (g == null || g != gatt || !linkUp)
                return;
            linkUp = false;
            notifying = false;
            stopStream();
            if (isClosed(g))
                return;
            to = app;
        }
        to.onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static boolean isClosed(BluetoothGatt g) {
        return ((ShadowBluetoothGatt) Shadow.extract(g)).isClosed();
    }

    private synchronized void linkChanged(BluetoothGatt g, boolean up) {
        if (g != gatt)
            return;
        linkUp = up;
        if (!up) {
            notifying = false;
            stopStream();
        }
    }

    /** Sits between the GATT shadow and the app's callback: sees what the app writes, passes all on. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            linkChanged(g, newState == BluetoothProfile.STATE_CONNECTED);
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == command)
                received(g, c.getValue() == null ? null : c.getValue().clone());
            to.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (!unanswered(c))
                to.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!unanswered(c))
                to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD) && d.getCharacteristic() == notify) {
                synchronized (Analyzer.this) {
                    if (g == gatt)
                        notifying = d.getValue() != null && d.getValue().length > 0 && (d.getValue()[0] & 1) != 0;
                }
            }
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            to.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorRead(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }
    }
}
