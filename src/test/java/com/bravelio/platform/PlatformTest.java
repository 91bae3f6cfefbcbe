/*
 * Runs the platform package's classic and LE Bluetooth classes and its HTTP stats call under
 * Robolectric's framework shadows. The package is instrumented so that ShadowBtLe can replace the
 * core's device-to-peripheral lookup with a static peripheral. bluetoothOn enables the adapter and
 * the LE feature before a BtLe is built, and connect stores a peripheral in the shadow before
 * connecting and idling the main looper. Each test drives a call, lets posted work run by idling
 * the looper, and then checks what the shadows recorded.
 */
package com.bravelio.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's platform layer on the framework's Bluetooth shadows; the native core it calls back is absent (its calls do nothing). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravelio.platform", shadows = PlatformTest.ShadowBtLe.class)
public class PlatformTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    /** The core's lookup of its peripheral for a device. */
    @Implements(BtLe.class)
    public static class ShadowBtLe {
        /**
         * This is static and set by connect, so every device the core looks up maps to the last
         * connected peripheral; the device argument is ignored.
         */
        static Peripheral peripheral;

        @Implementation
        protected Peripheral getPeripheralFromBluetoothDevice(BluetoothDevice d) {
            return peripheral;
        }
    }

    private BtLe bluetoothOn() {
        shadowOf(adapter).setEnabled(true);
        // Both are set before the constructor below runs, so it sees Bluetooth on with LE
        // supported.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return new BtLe(context);
    }

    private Peripheral connect(BtLe btLe) {
        Peripheral p = new Peripheral();
        p.setAddress(ADDRESS);
        // Stored before connecting, so any lookup made during the connection already returns p.
        ShadowBtLe.peripheral = p;
        btLe.connectPeripheral(p);
        ShadowLooper.idleMainLooper();
        return p;
    }

    @Test
    public void classicDiscoveryGoesOnWhenItFinishesUntilStopped() {
        shadowOf(adapter).setEnabled(true);
        BtClassic btClassic = new BtClassic(context);
        btClassic.startDiscovery(new BtDiscover());
        // Cancels discovery and then announces that it has finished, as the adapter would;
        // BtClassic is expected to turn discovery back on.
        adapter.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Robolectric delivers broadcasts on the main looper, so the receivers run only here.
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.isDiscovering());

        btClassic.stopDiscovery();
        // After stopDiscovery, the same broadcast must leave discovery off.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void anOperationThatFindsNoCharacteristicDoesNotBlockTheNext() {
        BtLe btLe = bluetoothOn();
        Peripheral p = connect(btLe);
        String uuid = "0000aaaa-0000-1000-8000-00805f9b34fb";
        // No service holds this characteristic yet, so this write finds nothing. The second write
        // below must still reach the GATT, which shows that the first did not block the next
        // operation.
        btLe.writeCharacteristic(p, uuid, 1, new byte[]{1});

        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        service.addCharacteristic(ch);
        p.addCharacteristic(service, ch);
        btLe.writeCharacteristic(p, uuid, 1, new byte[]{2});
        assertEquals(2, shadowOf(p.getGatt()).getLatestWrittenBytes()[0]);
    }

    @Test
    public void statsBodyIsSentAsUtf8() throws Exception {
        CompletableFuture<byte[]> body = new CompletableFuture<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] received = exchange.getRequestBody().readAllBytes();
            // A 204 with length -1 answers with no body; the future completes only after the
            // exchange is closed.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            body.complete(received);
        });
        server.start();
        try {
            // ë is two bytes in UTF-8, so a body sent in another charset would not decode back to
            // the same string.
            String json = "{\"name\":\"Zoë\"}";
            StatEngine.SendHttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/", json, 0, 0);
            // Waits at most 20 s; a timeout throws and fails the test.
            assertEquals(json, new String(body.get(20, TimeUnit.SECONDS), StandardCharsets.UTF_8));
        } finally {
            // Runs even when the check fails, freeing the port; 0 stops the server without delay.
            server.stop(0);
        }
    }

    @Test
    public void constructedOnADeviceWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Passes only if construction and destroy throw nothing while Bluetooth is unsupported.
        new BtLe(context).destroy();
    }

    @Test
    public void discoveryStartedAgainIsNotStoppedByTheEarlierPeriod() {
        BtLe btLe = bluetoothOn();
        btLe.startDiscovery(new Discover(), "");
        // Stops the first scan 5 s in and starts a new one. Six seconds later, 11 s after the
        // first start, one scan must still be active, so nothing set going by the first start may
        // end the second.
        shadowOf(context.getMainLooper()).idleFor(Duration.ofSeconds(5));
        btLe.stopDiscovery();
        btLe.startDiscovery(new Discover(), "");
        shadowOf(context.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void servicesFoundEmptyReconnectsWithANewGatt() {
        Peripheral p = connect(bluetoothOn());
        BluetoothGatt first = p.getGatt();
        // Reports a successful discovery on a GATT with no services added. The peripheral is
        // expected to hold a different GATT afterwards, and that new one must be open.
        shadowOf(first).getGattCallback().onServicesDiscovered(first, BluetoothGatt.GATT_SUCCESS);
        assertNotSame(first, p.getGatt());
        assertFalse(shadowOf(p.getGatt()).isClosed());
    }
}
