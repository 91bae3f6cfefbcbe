/*
 * Bridges Android Bluetooth LE to a native layer: it scans for devices, connects to peripherals
 * over GATT, and runs each peripheral's reads, writes and notification changes one at a time. Scan
 * results become discovery strings passed to handleDiscoveryString. Adapter power changes and a
 * heartbeat timer become numeric signals sent through btLeSigFromJava. GATT callbacks do their
 * queue bookkeeping under the peripheral's opQLock right away, then post the native notification
 * to the main looper. Each queued operation is started by executeOpQ and stays in flight until its
 * matching GATT callback clears opQCurItemType and runs executeOpQ again, so the enqueue methods
 * and the callbacks share one per-peripheral queue.
 */
package com.bravelio.platform;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BtLe implements BluetoothAdapter.LeScanCallback {
    public static final int CALLBACKSIGNATURE_IP = 1;

    /**
     * Property bits returned by getPropertiesCharacteristic, built bit by bit from the Android
     * characteristic properties rather than passing those through.
     */
    private static final int M_BTHLEPROPERTY_BROADCAST = 0x0001;
    private static final int M_BTHLEPROPERTY_READ = 0x0002;
    private static final int M_BTHLEPROPERTY_WRITEWITHOUTRESPONSE = 0x0004;
    private static final int M_BTHLEPROPERTY_WRITE = 0x0008;
    private static final int M_BTHLEPROPERTY_NOTIFY = 0x0010;
    private static final int M_BTHLEPROPERTY_INDICATE = 0x0020;

    /**
     * Bit in a write item's opt that selects WRITE_TYPE_DEFAULT, which waits for the remote
     * device's response; without it the write uses WRITE_TYPE_NO_RESPONSE.
     */
    private static final int M_BTHLEWRITE_REQUESTRESPONSE = 0x0001;

    /**
     * Option values for a set-options queue item: set turns notifications on and clear turns them
     * off, both through the notify descriptor; 0 and any other value are rejected in executeOpQ.
     */
    private static final int BTHLEOPTION_NOTIFYSET = 0x0001;
    private static final int BTHLEOPTION_NOTIFYCLEAR = 0x0002;

    /**
     * From this API level scanning goes through BluetoothLeScanner and scanCallback21; below it,
     * the adapter's startLeScan is used with this object as the callback.
     */
    private static final int ANDROIDAPI_21 = 21;

    /**
     * Static, so setDebug and the constructor's log prefix affect the logger shared by every
     * instance.
     */
    private static PrivateUtilities _util = new PrivateUtilities();

    /**
     * Sets the log prefix and switches logging for the shared logger, which every instance uses.
     */
    public static void setDebug(boolean flag) {
        _util.setLogPrefix("BLE");
        _util.enableLogging(flag);
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. The 0xFF mask is needed
     * because Java bytes are signed: for byte -1, v becomes 255, and 255 >>> 4 = 15 and 255 & 0x0F
     * = 15 both pick 'F', giving "FF"; without the mask the shift would give an index far past the
     * 16-entry table. Bytes {0x0A, 0x10} give "0A10"; an empty array gives "".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The standard Client Characteristic Configuration descriptor; writing it is what turns
     * notifications on or off at the remote device.
     */
    private static final UUID UUID_DESCRIPTOR_NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Implemented in native code. Scan, connection and GATT results reach native code only through
     * these methods; the handle and notify methods are always called from runnables posted to the
     * main looper.
     */
    private native void btLeSigFromJava(int signal, Peripheral peripheral);
    private native Peripheral getPeripheralFromBluetoothDevice(BluetoothDevice d);
    private native void handleConnectionStateChange(Peripheral peripheral, int newState);
    private native void handleDiscoveryString(String discoString);
    private native void removePeripheralNow(Peripheral peripheral, long peripheralDevice);
    private native void notifyCharacteristicFound(Peripheral peripheral, String serviceUUIDString, String characteristicUUIDString);
    private native void notifyCharacteristicUpdated(Peripheral peripheral, String characteristicUUIDString, byte[] value, int status);
    private native void notifyCharacteristicWrite(Peripheral peripheral, String characteristicUUIDString, int status);
    private native void notifyDescriptorWrite(Peripheral peripheral, String characteristicUUIDString, int status);

    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Created when the heartbeat usage count goes from 0 to 1 and cancelled when it drops back to
     * 0.
     */
    private Timer heartbeatTimer = null;
    private int heartbeatTimerInterval = 0;
    /**
     * Reference count of setHeartbeat calls; the timer runs while it is above 0.
     */
    private int heartbeatUsageCount = 0;
    private Context _context;
    private int androidAPI = 0;
    /**
     * Changed only by the broadcast receiver, so it starts false even when the adapter is already
     * off at construction; scan start and stop are skipped while it is true.
     */
    private Boolean btIsOff = false;
    private IntentFilter bluetoothFilter = null;
    private Boolean hasBluetoothLE = false;
    /**
     * Fetched again each time a scan starts, so the stop calls act on the scanner that started the
     * current scan.
     */
    private BluetoothLeScanner scanLeScanner = null;
    private ScanSettings scanSettings = null;
    private List<ScanFilter> scanFilters = null;
    private String[] scanUUIDs = null;
    private BluetoothAdapter.LeScanCallback scanCallback18 = null;
    private ScanCallback scanCallback21 = null;
    /**
     * Remembered by startDiscovery and cleared by stopDiscovery, so restartDiscovery can repeat
     * the last request; the service string is a comma-separated list.
     */
    private Discover autoReconnectCurDiscover = null;
    private String autoReconnectCurServiceString = null;

    /**
     * Negative results returned from the public methods.
     */
    private static final int ERROR_NULL_CONTEXT = -21;
    private static final int ERROR_BLUETOOTH_NOT_SUPPORTED = -22;
    private static final int ERROR_BLUETOOTH_LE_NOT_SUPPORTED = -23;
    private static final int ERROR_BLUETOOTH_OFF = -24;
    private static final int ERROR_INVALID_ARGUMENT = -25;
    private static final int ERROR_NULL_GATT = -26;
    private static final int ERROR_IMMEDIATE_FAILURE = -27;
    private static final int ERROR_UNKNOWN_BTHLEOP = -28;
    private static final int ERROR_INVALID_PERIPHERAL = -29;
    private static final int ERROR_CHARACTERISTIC_NOTFOUND = -30;
    /**
     * Positive on purpose: executeOpQ returns it to tell its caller that nothing is in flight but
     * items remain, so the caller loops and calls executeOpQ again.
     */
    private static final int ERROR_OPQ_RUNAGAIN = 99;

    private static final int LOG_BTLE = 1;
    private static final int LOG_MSG = 1;
    private static final int LOG_VRB = 2;
    private static final int LOG_ERR = 3;

    private static final int STATUS_NONE = 0;

    /**
     * True while discovery is wanted; scan callbacks drop results when it is false, and the
     * restart runnable checks it before starting the next period.
     */
    private Boolean scanState;
    private Handler mainThreadHandler;
    /**
     * Scanning runs in cycles: a scan runs for 10 000 ms, stops, and after a 2 000 ms pause starts
     * again while scanState is still true, so a new scan begins every 12 s.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final long SCAN_DELAY_BETWEEN_PERIODS = 2000;
    /**
     * Both timed scan runnables are posted with this token, so
     * removeCallbacksAndMessages(scanPeriodToken) cancels a pending stop or restart without
     * touching other posts on the main handler.
     */
    private final Object scanPeriodToken = new Object();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BtLe(Context context) {
        _util.setLogPrefix("BLE");
        _context = context;

        // Prepares a looper for a calling thread that has none; the handler below is bound to the
        // main looper whatever thread runs this, so all later posts run on the main thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mainThreadHandler = new Handler(Looper.getMainLooper());

        bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_FOUND);
        heartbeatTimer = null;
        heartbeatUsageCount = 0;
        scanState = false;
        // getAdapter returns null on devices without Bluetooth; startDiscovery checks for that and
        // returns ERROR_BLUETOOTH_NOT_SUPPORTED.
        bluetoothAdapter = ((BluetoothManager)_context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        hasBluetoothLE = _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        // This instance implements LeScanCallback itself and serves as the callback for scans
        // below API 21.
        scanCallback18 = this;

        // The receiver stays registered until destroy() is called.
        context.registerReceiver(mReceiver, bluetoothFilter);
        androidAPI = Build.VERSION.SDK_INT;
        // Below API 21 scanCallback21 stays null, and every branch that would use it is skipped.
        if (androidAPI >= ANDROIDAPI_21) {
            scanCallback21 = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Results that arrive after scanning was turned off are dropped; the device
                    // and RSSI are taken now and parsed later on the main thread.
                    if (result == null) return;
                    if (!scanState) return;

                    final BluetoothDevice d = result.getDevice();
                    final int rssi = result.getRssi();

                    if (d == null) return;

                    mainThreadHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    parseScanRecord(d, rssi);
                                }
                            }
                    );
                }

                @Override
                public void onBatchScanResults(final List<ScanResult> results) {

                    // A batch is checked against scanState once, then all of its results are
                    // parsed in one main-thread runnable.
                    if (!scanState) return;

                    mainThreadHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    for (ScanResult result : results) {
                                        final BluetoothDevice d = result.getDevice();
                                        if (d == null) return;
                                        final int rssi = result.getRssi();
                                        parseScanRecord(d, rssi);
                                    }
                                }
                            }
                    );
                }

                @Override
                public void onScanFailed(int errorCode) {
                    _util.error("onScanFailed ec: " + errorCode);
                    switch (errorCode) {
                        case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                        case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                            restartDiscovery();
                            break;
                    }
                }
            };
        }


        // With no adapter the state counts as off, so no start-up signal is sent.
        int state = bluetoothAdapter != null ? bluetoothAdapter.getState() : BluetoothAdapter.STATE_OFF;
        if (state == BluetoothAdapter.STATE_ON && bluetoothAdapter.isEnabled()) {
            // Sends the same signal code the receiver sends on STATE_ON, so native code learns the
            // adapter is already on without waiting for a broadcast.
            btLeSigFromJava(28271, null);
        }
    }

    /**
     * Mirrors adapter power changes into btIsOff and native signals; the two transitional states
     * are ignored. Of the two registered actions only ACTION_STATE_CHANGED is handled, and any
     * other action has no effect.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A broadcast without EXTRA_STATE yields BluetoothAdapter.ERROR, which reaches the
                // default branch and is only logged.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch(state) {
                    case BluetoothAdapter.STATE_OFF:
                        btIsOff = true;
                        // Same signal code startDiscovery sends when the adapter is disabled.
                        btLeSigFromJava(6710895, null);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        btIsOff = false;
                        btLeSigFromJava(28271, null);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    default:
                        _util.log("BroadcastReceiver unk-state: " + state);
                        break;
                }
            }
        }
    };

    /**
     * Unregisters the receiver registered in the constructor; unregistering a receiver that is not
     * registered throws IllegalArgumentException, so this is meant to run once.
     */
    public void destroy() {
        if (mReceiver != null) {
            _context.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice d, final int rssi, final byte[] scanRecord) {
        _util.log("onLeScan!");

        if (!scanState) return;

        mainThreadHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        parseScanRecord(d, rssi);
                    }
                }
        );
    }

    /**
     * Sends the heartbeat signal code to native code; always returns 0. Runs on the main thread
     * because setHeartbeat posts it there.
     */
    private int heartbeat() {
        btLeSigFromJava(1952540002, null);
        return 0;
    }

    /**
     * Reference counted: enable, enable, disable leaves the count at 1 and the timer running, and
     * a second disable brings it to 0 and cancels the timer. Extra disables are clamped to 0. The
     * timer fires after 1 ms and then every 32 ms on its own thread; each tick only posts
     * heartbeat() to the main looper, so native code sees heartbeats on the main thread. Always
     * returns 0.
     */
    public int setHeartbeat(int enable) {

        if (0 != enable) {
            // Post-increment, so only the 0 to 1 step creates the timer; later enables only raise
            // the count.
            if (heartbeatUsageCount++ == 0) {
                // Cancels any timer left over before a new one is made, so no more than one timer
                // ever posts heartbeats.
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                    heartbeatTimer = null;
                }
                heartbeatTimerInterval = 32;
                heartbeatTimer = new Timer();
                heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
                                                       @Override
                                                       public void run() {
                                                           mainThreadHandler.post(new Runnable() {
                                                                                      @Override
                                                                                      public void run() {
                                                                                          heartbeat();
                                                                                      }
                                                                                  }
                                                           );
                                                       }
                                                   },
                        1, heartbeatTimerInterval);
            }
        }
        else {
            --heartbeatUsageCount;
            if (heartbeatUsageCount <= 0) {
                heartbeatUsageCount = 0;
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                    heartbeatTimer = null;
                }
            }
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scanLeDevice(final boolean enable) {

        mainThreadHandler.removeCallbacksAndMessages(scanPeriodToken);
        scanState = enable;

        if (scanState) {
            try {
                if (androidAPI < ANDROIDAPI_21) {
                    if (btIsOff || bluetoothAdapter == null || scanCallback18 == null) {
                        _util.error("Could not start scan! (API < 21) "
                                + (btIsOff ? "bluetooth is off... " : "")
                                + (bluetoothAdapter == null ? "no bluetooth adapter... ": "")
                                + (scanCallback18 == null ? "no callback... ": ""));
                        return;
                    }
                    _util.log("Starting scan! (API < 21)");
                    bluetoothAdapter.startLeScan(scanCallback18);
                }
                else {
                    // getBluetoothLeScanner returns null while Bluetooth is off; the guard below
                    // then returns before startScan.
                    scanLeScanner = bluetoothAdapter.getBluetoothLeScanner();

                    scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();


                    // Splits the remembered service string on commas; "A,B" gives two entries.
                    if (autoReconnectCurServiceString != null && !autoReconnectCurServiceString.isEmpty()) {
                        scanUUIDs = autoReconnectCurServiceString.split(",");
                    }

                    if (btIsOff || scanLeScanner == null || scanCallback21 == null) return;

                    _util.log("Starting scan! (API >= 21)");
                    scanLeScanner.startScan(scanFilters, scanSettings, scanCallback21);
                }
            } catch (IllegalStateException e) {
                _util.error("scanLeDevice - startScan illegalState");
            }
            // postAtTime uses the uptimeMillis clock, so the stop runs SCAN_PERIOD after this scan
            // started.
            mainThreadHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (androidAPI < ANDROIDAPI_21) {
                            if (btIsOff || bluetoothAdapter == null || scanCallback18 == null) return;
                            bluetoothAdapter.stopLeScan(scanCallback18);
                        } else {
                            if (btIsOff || scanLeScanner == null || scanCallback21 == null) return;
                            scanLeScanner.stopScan(scanCallback21);
                        }
                    } catch (IllegalStateException e) {
                        _util.error("scanLeDevice - stopScan1 illegalState");
                    }
                    // The restart is posted with the same token, so stopDiscovery or a new
                    // scanLeDevice call during the 2 s pause cancels it.
                    mainThreadHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            if (scanState) {
                                scanLeDevice(true);
                            }
                        }
                    }, scanPeriodToken, SystemClock.uptimeMillis() + SCAN_DELAY_BETWEEN_PERIODS);
                }
            }, scanPeriodToken, SystemClock.uptimeMillis() + SCAN_PERIOD);
        } else {
            // The pending stop and restart were already removed above; this stops the current scan
            // under the same guards used to start it.
            try {
                if (androidAPI < ANDROIDAPI_21) {
                    if (btIsOff || bluetoothAdapter == null || scanCallback18 == null) return;
                    bluetoothAdapter.stopLeScan(scanCallback18);
                } else {
                    if (btIsOff || scanLeScanner == null || scanCallback21 == null) return;
                    scanLeScanner.stopScan(scanCallback21);
                }
            } catch (IllegalStateException e) {
                _util.error("scanLeDevice - stopScan2 illegalState");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int startDiscovery(Discover discover, String serviceString) {

        autoReconnectCurDiscover = discover;
        autoReconnectCurServiceString = serviceString;

        _util.log("startDiscovery() API: " + androidAPI);

        if (bluetoothAdapter == null) {
            _util.error("Could not start scanning, Could not get a Bluetooth Manager. Is Bluetooth supported on this device?");
            return ERROR_BLUETOOTH_NOT_SUPPORTED;
        }

        if (!hasBluetoothLE) {
            _util.error("Could not start scanning, device does not have Bluetooth LE");
            return ERROR_BLUETOOTH_LE_NOT_SUPPORTED;
        }

        if (!bluetoothAdapter.isEnabled()) {
            _util.error("Could not start scanning, Bluetooth is disabled");
            btLeSigFromJava(6710895, null);
            return ERROR_BLUETOOTH_OFF;
        }

        scanLeDevice(true);

        return 0;
    }

    /**
     * The remembered request is cleared after stopping, so restartDiscovery returns -1 until
     * startDiscovery is called again.
     */
    public int stopDiscovery() {
        scanLeDevice(false);
        autoReconnectCurDiscover = null;
        autoReconnectCurServiceString = null;
        return 0;
    }

    public int restartDiscovery() {
        // Copied before stopDiscovery because stopDiscovery clears both fields. Returns -1 when no
        // Discover was remembered, otherwise startDiscovery's result.
        Discover discover = autoReconnectCurDiscover;
        String serviceString = autoReconnectCurServiceString;
        int r = stopDiscovery();

        if (discover != null) {
            r = startDiscovery(discover, serviceString);
        } else {
            r = -1;
        }
        return r;
    }




    // #pragma mark - Peripheral Control

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

            final BluetoothDevice d = gatt.getDevice();
            if (d == null) {
                _util.error("onConnectionStateChange - device is null, newState: " + newState);
                return;
            }
            _util.log("onConnectionStateChange - state: " + newState + ", address: " + d.getAddress());

            final Peripheral p = getPeripheralFromBluetoothDevice(d);
            if (p == null) {
                _util.log("onConnectionStateChange - device: " + d.getAddress() + " is null, newState: " + newState);
            }
            else {
                synchronized (p.opQLock) {
                    p.opQCurItemType = 0;
                    p.opQ.clear();
                }
            }

            mainThreadHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // CONNECTED marks the peripheral connected and starts service
                            // discovery. On DISCONNECTED the path depends on isConnected. A
                            // peripheral that never reached connected with status 133 gets its
                            // cache refreshed and the gatt closed. With any other status it tries
                            // gatt.connect() again, so failed attempts keep retrying. A peripheral
                            // that had connected is marked 0 and its gatt closed. An unknown
                            // peripheral's gatt is closed.
                            switch (newState) {
                                case BluetoothProfile.STATE_CONNECTED:
                                    _util.log("connected: " + d.getAddress());
                                    if (p != null) {
                                        p.isConnected = 1;
                                    }
                                    startServiceDiscovery(gatt);
                                    break;
                                case BluetoothProfile.STATE_DISCONNECTED:
                                    _util.log("disconnected: " + d.getAddress());
                                    if (p != null) {
                                        if (p.isConnected == 0) {
                                            if (status == 133){
                                                refreshDeviceCache(gatt);
                                                gatt.disconnect();
                                                gatt.close();
                                            }
                                            else {
                                                gatt.connect();
                                            }
                                        }
                                        else {
                                            p.isConnected = 0;
                                            gatt.disconnect();
                                            gatt.close();
                                        }
                                    } else {
                                        gatt.disconnect();
                                        gatt.close();
                                    }
                                    break;
                            }

                            // Native code hears about every new state of a known peripheral,
                            // including states the switch does not handle.
                            if (-1 != newState && p != null) {
                                handleConnectionStateChange(p, newState);
                            }
                        }
                    }
            );
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            _util.log("onServicesDiscovered - status: " + status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                _util.error("onServicesDiscovered - status failure: " + status);
                return;
            }

            Peripheral p = getPeripheralFromBluetoothDevice(gatt.getDevice());
            if (gatt.getServices().size() == 0) {
                gatt.disconnect();
                gatt.close();
                //Force re-scanning services
                gatt.getDevice().fetchUuidsWithSdp();
                BluetoothGatt newGatt = gatt.getDevice().connectGatt(_context, false, mGattCallback);
                if (p != null && newGatt != null) p.setGatt(newGatt);
                return;
            }

            if (p == null) {
                _util.error("onServicesDiscovered - peripheral not found!");
                return;
            }


            mainThreadHandler.post(new Runnable () {
                @Override
                public void run() {
                    _util.log("gat.getServices " + gatt.getServices());
                    for (BluetoothGattService service : gatt.getServices()) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            _util.log("discovered characteristic: " + characteristic.getUuid().toString() + " (hash: " + p.hashCode() + ")");

                            // Registers the characteristic with the peripheral so queue operations
                            // and getPropertiesCharacteristic can later find it by UUID string.
                            p.addCharacteristic(service, characteristic);

                            notifyCharacteristicFound(p, service.getUuid().toString(), characteristic.getUuid().toString());
                        }
                    }
                    // Once services are known, scanning stops and the remembered Discover is
                    // forgotten, so restartDiscovery returns -1 afterwards.
                    stopDiscovery();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            final Peripheral p = getPeripheralFromBluetoothDevice(gatt.getDevice());
            if (p == null) return;

            synchronized (p.opQLock) {
                if (p.opQCurItemType != BTHLE_OP_WRITE) {
                    _util.error("onCharacteristicWrite() opQCurItemType:" + p.opQCurItemType);
                }
                p.opQCurItemType = 0;
            }

            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCharacteristicWrite(p, characteristic.getUuid().toString(), status);
                }
            });

            while (ERROR_OPQ_RUNAGAIN == executeOpQ(p)) { }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic charac, final int status) {
            final Peripheral p = getPeripheralFromBluetoothDevice(gatt.getDevice());
            if (p == null) return;

            synchronized (p.opQLock) {
                if (p.opQCurItemType != BTHLE_OP_READ) {
                    _util.error("onCharacteristicRead() opQCurItemType:" + p.opQCurItemType);
                }
                p.opQCurItemType = 0;
            }

            // The value is read before posting, so the runnable reports this read's value and not
            // whatever the shared characteristic object holds when the runnable runs.
            final byte[] valueNow = charac.getValue();
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCharacteristicUpdated(p, charac.getUuid().toString(), valueNow, status);
                }
            });

            while (ERROR_OPQ_RUNAGAIN == executeOpQ(p)) { }
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            final Peripheral p = getPeripheralFromBluetoothDevice(gatt.getDevice());
            if (p == null) return;

            synchronized (p.opQLock) {
                if (p.opQCurItemType != BTHLE_OP_SETOPTIONS) {
                    _util.error("onDescriptorWrite() opQCurItemType:" + p.opQCurItemType);
                }
                p.opQCurItemType = 0;
            }

            final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDescriptorWrite(p, characteristic.getUuid().toString(), status);
                }
            });

            while (ERROR_OPQ_RUNAGAIN == executeOpQ(p)) {

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic charac) {

            final Peripheral p = getPeripheralFromBluetoothDevice(gatt.getDevice());

            if (p == null) return;

            final byte[] valueNow = charac.getValue();

            mainThreadHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            notifyCharacteristicUpdated(p, charac.getUuid().toString(), valueNow, 0);
                        }
                    }
            );
        }
    };

    /**
     * Expected on the main thread; on another thread it only logs and continues. Only the first
     * call for a peripheral, while its device is null, opens a GATT connection; later calls log
     * and return 0. The device is set before connecting, so even a failed connect makes later
     * calls take the second branch. Returns 0 even when no gatt was obtained; -1 only when
     * getRemoteDevice yields null.
     */
    public int connectPeripheralCalledFromMainThread(final Peripheral peripheral) {
        BluetoothDevice d;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // something is wrong when this happens
            _util.error("connectPeripheralCalledFromMainThread() - not on main thread - must be on main thread");
        }

        bluetoothAdapter.cancelDiscovery();

        String address = peripheral.getAddress();
        d = bluetoothAdapter.getRemoteDevice(address);

        if (d == null) {
            _util.error("connectPeripheralOnMainThread() d is null for " + address + " h:" + d.hashCode());
            return -1;
        }

        _util.log("connectPeripheral() d=" + address + " h:" + d.hashCode());

        if (peripheral.getDevice() == null) {
            peripheral.setDevice(d);
            _util.log("connectGatt d=" + d.getAddress());
            BluetoothGatt gatt = null;
            Method connectGattMethod = null;

            try {
                // Looks up the four-argument connectGatt that takes a transport; if the lookup
                // throws, connectGattMethod stays null and the three-argument call below is used
                // instead.
                Class<?> deviceClass = d.getClass();
                Class<?>[] param = new Class[4];
                param[0] = Context.class;
                param[1] = boolean.class;
                param[2] = BluetoothGattCallback.class;
                param[3] = Integer.TYPE;

                connectGattMethod = deviceClass.getMethod("connectGatt", param);
            } catch (Exception e) {
            }

            // connect with an explicit transport, then call the hidden 'refresh' method via reflection

            if (connectGattMethod != null) {

                try {
                    // Connects over the LE transport, then calls the gatt's refresh method by
                    // reflection. The loop calls refresh until it returns true or 501 calls have
                    // failed: i is incremented after each failure, and the condition fails when i
                    // reaches 501. Any exception leaves gatt as whatever was set so far.
                    BluetoothGatt freshGatt = (BluetoothGatt) connectGattMethod.invoke(d, _context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE); // public BluetoothGatt connectGatt (Context context, boolean autoConnect, BluetoothGattCallback callback, int transport)
                    gatt = freshGatt;

                    Method refreshMethod = freshGatt.getClass().getMethod("refresh");
                    if (refreshMethod != null) {
                        int maxTries = 500;
                        int i = 0;

                        while (!((Boolean) refreshMethod.invoke(freshGatt)).booleanValue() && ++i <= maxTries);
                    }
                }
                catch (Exception ignored) {
                }
            }

            // Falls back to the three-argument connectGatt, which lets the platform choose the
            // transport.
            if (gatt == null) {
                _util.log("connectGatt 'old' d=" + d.getAddress());
                gatt = d.connectGatt(_context, false, mGattCallback);
            }

            if (gatt != null) {
                peripheral.setGatt(gatt); // has gatt
            }
            else {
                _util.error("connectPeripheral() gatt is null for " + d.getAddress());
            }
        }
        else {
            _util.log("connectGatt (called twice) d=" + d.getAddress());
        }

        return 0;
    }

    /**
     * Checks adapter power, context and peripheral in that order, then runs the connect on the
     * main thread, posting to it when called from any other thread. A result of 0 means the
     * connect was started or posted; the outcome arrives later through onConnectionStateChange.
     */
    public int connectPeripheral(final Peripheral p) {

        int currentState = bluetoothAdapter.getState();
        if (currentState == BluetoothAdapter.STATE_OFF || currentState == BluetoothAdapter.STATE_TURNING_OFF) {
            _util.error("Could not connect peripheral, Bluetooth adapter is off");
            return ERROR_BLUETOOTH_OFF;
        }

        if (null == _context) return ERROR_NULL_CONTEXT;
        if (null == p) return -1;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainThreadHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            connectPeripheralCalledFromMainThread(p);
                        }
                    }
            );
        }
        else {
            connectPeripheralCalledFromMainThread(p);
        }

        return 0;
    }

    /**
     * Only requests a disconnect. Closing the gatt happens in onConnectionStateChange's
     * DISCONNECTED branch once the callback arrives.
     */
    public int disconnectPeripheral(final Peripheral peripheral, long peripheralDevice) {
        BluetoothGatt gatt = null;

        gatt = peripheral.getGatt();

        if (gatt != null) {
            gatt.disconnect();
        }

        return 0;
    }

    /**
     * Removal is done entirely by native code; always returns 0.
     */
    public int destroyPeripheral(final Peripheral peripheral, long peripheralDevice) {
        removePeripheralNow(peripheral, peripheralDevice);

        return 0;
    }

    /**
     * Queue item types stored in opQCurItemType while an item is in flight; 0 there means nothing
     * is in flight.
     */
    private static final int BTHLE_OP_WRITE = 1;
    private static final int BTHLE_OP_READ = 2;
    private static final int BTHLE_OP_SETOPTIONS = 3;

    /**
     * Starts at most one queued operation. Results: -1 while an item is in flight, 0 for an empty
     * queue or a started operation, -2 for a null item, negative codes when an operation cannot
     * start, and ERROR_OPQ_RUNAGAIN when nothing is in flight and items remain. The lock covers
     * only queue state, not the GATT calls. Trace with queue [read A, write B]: read A is removed,
     * the type becomes 2, readCharacteristic succeeds, and 0 is returned; onCharacteristicRead
     * later clears the type and starts B. If the read fails at once, the type is reset and the
     * caller gets 99 instead of -27, then loops to run B.
     */
    public int executeOpQ(Peripheral peripheral) {
        BluetoothGatt gatt = null;
        int retval = 0;
        opQItem toExec = null;
        boolean needsReset = false;

        synchronized(peripheral.opQLock) {
            if (0 != peripheral.opQCurItemType) {
                // if we have a command in flight we need to wait - the oper needs to signal via a callback for us to unblock
                return -1;
            }

            // Empty characteristics are only logged; the item is still removed and tried.
            if (peripheral.characteristics.isEmpty()) {
                _util.error("executeOpQ no characteristics " + peripheral.getAddress() + " h:" + peripheral.hashCode() + " c:" + peripheral.isConnected);
            }

            if (peripheral.opQ.isEmpty()) {
                return 0; // empty
            }

            toExec = peripheral.opQ.remove(0);
            if (null == toExec) return -2;

            peripheral.opQCurItemType = toExec.opQItemType;
        }

        gatt = peripheral.getGatt();

        if (null == gatt) {
            _util.error("Peripheral does not have a gatt, is the device connected?");
            // The item was already removed, so on this failure it is dropped rather than retried.
            synchronized(peripheral.opQLock) { peripheral.opQCurItemType = 0; }
            return ERROR_NULL_GATT;
        }

        ServiceCharacteristic c = peripheral.getServiceCharacteristicForUuid(toExec.uuid);
        if (c == null) {
            _util.error("Peripheral does not have service-characteristic for " + toExec.uuid.toString());
            synchronized(peripheral.opQLock) { peripheral.opQCurItemType = 0; }
            return ERROR_CHARACTERISTIC_NOTFOUND;
        }

        BluetoothGattCharacteristic ch = c.ch;

        switch (toExec.opQItemType) {

            case BTHLE_OP_READ:
                if (!gatt.readCharacteristic(ch)) {
                    _util.error("readCharacteristic() immediate failure\n");
                    retval = ERROR_IMMEDIATE_FAILURE;
                    break;
                }
                break;
            case BTHLE_OP_SETOPTIONS:

                // setCharacteristicNotification only changes local routing; the descriptor write
                // tells the remote device. Only a successful writeDescriptor leaves the item in
                // flight until onDescriptorWrite arrives.
                switch (toExec.opt) {
                    case BTHLEOPTION_NOTIFYSET:
                    case BTHLEOPTION_NOTIFYCLEAR:

                        BluetoothGattDescriptor descriptor = ch.getDescriptor(UUID_DESCRIPTOR_NOTIFY);

                        if (descriptor == null) {
                            _util.error("setCharacteristicOptions 3");
                            retval = ERROR_INVALID_ARGUMENT;
                            needsReset = true;
                            break;
                        }

                        boolean notify = toExec.opt == BTHLEOPTION_NOTIFYSET;

                        if (!gatt.setCharacteristicNotification(ch, notify)) {
                            String statusStr = notify ? "notify-set" : "notify-clear";
                            _util.error("setCharacteristicOptions() setCharacteristicNotification() to " + statusStr + " had immediate failure");
                            // Returns 0 but sets needsReset, so the item is dropped, nothing stays
                            // in flight, and the result becomes ERROR_OPQ_RUNAGAIN if more items
                            // wait.
                            retval = 0;
                            needsReset = true;
                            break;
                        }

                        if (!descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                            String statusStr = notify ? "set" : "clear";
                            _util.error("setCharacteristicOptions() setValue() to " + statusStr + " had immediate failure");
                            retval = 0;
                            needsReset = true;
                            break;
                        }

                        if (!gatt.writeDescriptor(descriptor)) {
                            String statusStr = notify ? "true" : "false";
                            _util.error("descriptor write for setting notify to " + statusStr + " had immediate failure");
                            retval = ERROR_IMMEDIATE_FAILURE;
                            break;
                        }

                        break;
                    case 0:
                        _util.error("Not handling set characteristic option " + toExec.opt + ", none has no behavior ");
                        retval = -1;
                        needsReset = true;
                        break;
                    default:
                        retval = ERROR_UNKNOWN_BTHLEOP;
                        needsReset = true;
                        _util.error("Not handling set characteristic option %d, it is not known");
                        break;
                }

                break;
            case BTHLE_OP_WRITE:
                // For example, opt 1 selects WRITE_TYPE_DEFAULT and opt 0 selects
                // WRITE_TYPE_NO_RESPONSE; only bit 0x0001 is looked at.
                int writeType = (M_BTHLEWRITE_REQUESTRESPONSE & toExec.opt) != 0 ?
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                try {
                    ch.setWriteType(writeType);
                    ch.setValue(toExec.byteData);
                    if (!gatt.writeCharacteristic(ch)) {
                        _util.error("could not writeCharacteristic() - immediate failure");
                        retval = ERROR_IMMEDIATE_FAILURE;
                        break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        synchronized(peripheral.opQLock) {
            // failure, return. otherwise dispatch callback will reset to 0 and run another item
            if (needsReset || retval < 0) {
                peripheral.opQCurItemType = 0;
            }
            if (peripheral.opQCurItemType == 0) {
                if (!peripheral.opQ.isEmpty()) {
                    // nothing in flight and items remain, so the caller should run again
                    retval = ERROR_OPQ_RUNAGAIN;
                }
            }
        }

        return retval;
    }

    /**
     * Adds the item under the lock, then drains from the calling thread. The UUID is resolved only
     * when the item runs, not when it is added. Always returns 0 for a non-null peripheral, so
     * start failures show only in the log.
     */
    public int writeCharacteristic(Peripheral peripheral, String uuid, final int opt, final byte[] byteData) {
        if (null == peripheral) return -1;

        opQItem newOp = new opQItem();

        newOp.opQItemType = BTHLE_OP_WRITE;
        newOp.uuid = uuid;
        newOp.opt = opt;
        newOp.byteData = byteData;

        synchronized (peripheral.opQLock) {
            peripheral.opQ.add(newOp);
        }

        while(ERROR_OPQ_RUNAGAIN == executeOpQ(peripheral)) { }

        return 0;
    }

    /**
     * Same flow as writeCharacteristic; the value arrives later through onCharacteristicRead and
     * notifyCharacteristicUpdated.
     */
    public int readCharacteristic(Peripheral peripheral, String uuid) {
        if (null == peripheral) return -1;

        opQItem newOp = new opQItem();

        newOp.opQItemType = BTHLE_OP_READ;
        newOp.uuid = uuid;

        synchronized (peripheral.opQLock) {
            peripheral.opQ.add(newOp);
        }

        while(ERROR_OPQ_RUNAGAIN == executeOpQ(peripheral)) { }

        return 0;
    }

    /**
     * Same flow as writeCharacteristic; option 1 sets notify, 2 clears it, and 0 or an unknown
     * value is rejected when the item runs.
     */
    public int setCharacteristicOptions(Peripheral peripheral, String uuid, final int option) {
        if (null == peripheral) return -1;

        opQItem newOp = new opQItem();

        newOp.opQItemType = BTHLE_OP_SETOPTIONS;
        newOp.uuid = uuid;
        newOp.opt = option;

        synchronized (peripheral.opQLock) {
            peripheral.opQ.add(newOp);
        }

        while(ERROR_OPQ_RUNAGAIN == executeOpQ(peripheral)) { }

        return 0;
    }

    /**
     * Returns the property mask, or a negative code: -1 for a null peripheral, -2 for a null uuid,
     * -26 for no gatt, -25 for an unknown uuid, -3 for a missing service and -4 for a missing
     * characteristic. A mask never exceeds 0x3F, so it cannot collide with the negative codes.
     * Example: Android properties 0x52 (read, notify, signed write) give 0x02 | 0x10 = 0x12,
     * because signed write has no bit here.
     */
    public int getPropertiesCharacteristic(Peripheral peripheral, final String uuid) {

        if (null == peripheral) return -1;
        if (null == uuid) return -2;

        BluetoothGatt gatt = peripheral.getGatt();

        if (null == gatt) {
            _util.error("Peripheral does not have a gatt, is the device connected?");
            return ERROR_NULL_GATT;
        }

        ServiceCharacteristic curSC = peripheral.getServiceCharacteristicForUuid(uuid);
        if (null == curSC) {
            return ERROR_INVALID_ARGUMENT;
        }

        // Fetches the characteristic again from the current gatt by the stored service and
        // characteristic UUIDs, rather than using the object cached in the peripheral.
        BluetoothGattService service = gatt.getService(curSC.serviceUUID);
        if (null == service) {
            return -3;
        }

        BluetoothGattCharacteristic ch = service.getCharacteristic(curSC.charactertisicUUID);
        if (null == ch) {
            return -4;
        }

        int androidProp = ch.getProperties();
        int chProperties;

        chProperties = 0;

        if ((androidProp & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0) chProperties |= M_BTHLEPROPERTY_BROADCAST;
        if ((androidProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0) chProperties |= M_BTHLEPROPERTY_READ;
        if ((androidProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) chProperties |= M_BTHLEPROPERTY_WRITEWITHOUTRESPONSE;
        if ((androidProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) chProperties |= M_BTHLEPROPERTY_WRITE;
        if ((androidProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) chProperties |= M_BTHLEPROPERTY_NOTIFY;
        if ((androidProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) chProperties |= M_BTHLEPROPERTY_INDICATE;

        return chProperties;
    }

    /**
     * The op argument is ignored. Returns -1 only when an adapter exists and is disabled, and 0
     * otherwise, including when there is no adapter.
     */
    public int getBtLeInternalOp(int op) {
        if (bluetoothAdapter == null) return 0;
        if (!bluetoothAdapter.isEnabled()) return -1;
        return 0;
    }

    /**
     * Calls the gatt's refresh method by reflection; a missing method or any exception gives
     * false. Used on the status-133 disconnect path.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if(refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
            }
        }
        catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Runs on the main looper and calls discoverServices back to back with no delay until it
     * returns true, making at most 501 calls.
     */
    private void startServiceDiscovery(final BluetoothGatt gatt) {
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (!gatt.discoverServices() && ++i <= 500);
                    }
                });
    }

    /**
     * Devices with no name or no address are skipped. The string is the name, "/L/", the address,
     * "/" and the RSSI; a device named "Tag" at RSSI -60 gives "Tag/L/" followed by its address
     * and "/-60".
     */
    private void parseScanRecord(final BluetoothDevice d, final int rssi) {
        String devicename;
        String addressAndRssi;
        String discoveryString;

        devicename = d.getName();
        if (devicename == null) return;

        String address = d.getAddress();
        if (address == null) return;

        addressAndRssi = "/L/" + address + "/" +  rssi;
        discoveryString = devicename + addressAndRssi;

        handleDiscoveryString(discoveryString);
    }


}
