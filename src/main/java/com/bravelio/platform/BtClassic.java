/*
 * Connects Android's classic Bluetooth stack to native code through the native methods at the end,
 * which receive logs, signal codes, discovery strings and read data. A broadcast receiver
 * registered in the constructor tracks the adapter turning on and off and reports each found
 * device. It also keeps discovery running while discoverCurDiscover is non-null; destroy
 * unregisters it. startDiscovery first reports bonded devices with the Bravelio- name prefix.
 * startConnection hands a bonded device to a BtConnection task on the thread pool, and writes and
 * closes go straight to the BtPeripheral.
 */
package com.bravelio.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BtClassic {
    /**
     * Severity and category values passed as the first two arguments of btLogFromJava.
     */
    public static final int LOG_MSG = 1;
    public static final int LOG_BT  = 2;
    public static final int LOG_VRB = 2;
    public static final int LOG_ERR = 3;
    private int  androidAPI  = 0;
    /**
     * True when there is no adapter; after that the receiver sets it on STATE_ON and STATE_OFF.
     */
    private boolean btIsOff = true;
    BluetoothAdapter    bluetoothAdapter    = null;
    /**
     * Non-null while a discovery session is active. The receiver restarts discovery after each
     * finish only while it is set.
     */
    BtDiscover          discoverCurDiscover = null;

    private final BroadcastReceiver mReceiver;

    private final String S001_S002_PREFIX = "00:06:66";
    private final String S003_PREFIX      = "68:86:E7";

    private Context _context;
    private ThreadPoolExecutor threadPool;
    public  Handler mainThreadHandler;


    public BtClassic(Context context) {
        _context = context;

        androidAPI = Build.VERSION.SDK_INT;

        mainThreadHandler = new Handler(Looper.getMainLooper());

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        btIsOff = (bluetoothAdapter == null);

        // Three core threads, a maximum of Integer.MAX_VALUE, and extra idle threads end after one
        // minute. The SynchronousQueue holds no tasks, so each submit goes at once to an idle
        // thread or a new one.
        threadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE,
                1L, TimeUnit.MINUTES,
                new SynchronousQueue<Runnable>());	// submitted task must be running in parallel

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // On and off are sent to native with peripheral value 0 and one fixed code each;
                // the TURNING states are ignored.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            btIsOff = false;
                            btSigFromJava(0, 28271);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            btIsOff = true;
                            btSigFromJava(0, 6710895);
                            break;
                        default:
                            btLogFromJava(LOG_MSG, LOG_BT, "BroadcastReceiver unk-state: " + state);
                            break;
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Retrieve the bluetooth device
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Get the bluetooth device name and address
                    String name = device.getName();
                    String address = device.getAddress();
                    // Found devices are not filtered by name here, unlike bonded ones in
                    // startDiscovery. A null name is formatted as the text null.
                    foundDeviceDuringDiscovery(name, address);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // the discovery process should be infinite
                    if (discoverCurDiscover != null) bluetoothAdapter.startDiscovery();
                } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
                {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                }
            }   // onReceive
        };  // mReceiver

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        _context.registerReceiver(mReceiver, filter);
    }

    public void destroy() {
        if( mReceiver != null ){
            _context.unregisterReceiver(mReceiver);
        }
    }

    public void submitRunnableTask(Runnable r){
        // Falls back to a plain Thread when the pool is shut down or its active count has reached
        // its maximum.
        if (threadPool.isShutdown() ||
                threadPool.getActiveCount() == threadPool.getMaximumPoolSize())
            (new Thread(r)).start();
        else
            threadPool.submit(r);
    }



    /**************************************************************/
    /************************** DISCOVERY *************************/
    /**************************************************************/

    private int foundDeviceDuringDiscovery(final String name, final String address) {
        // Example: a device named NAME at address ADDR is sent as NAME/B/ADDR. The method always
        // returns 0.
        btDiscoveryStringFromJava(String.format(Locale.US, "%s/B/%s",name, address));
        return 0;
    }

    // get the names of the paired Bravelio devices, comma separated
    public String getPairedDevices() {
        String devices = "";

        if (bluetoothAdapter != null) {
            // Shows the bonded devices.
            Set<BluetoothDevice> bonds = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bonds) {
                String name = device.getName();

                //Checking if the string is null or blank
                if (name != null && !name.trim().isEmpty()){
                    // Only bonded devices whose name starts with Bravelio- are listed.
                    if (name.startsWith("Bravelio-")){
                        devices += name + ",";
                    }
                }
            }
        }
        // Drops the trailing comma, so Bravelio-A and Bravelio-B give Bravelio-A,Bravelio-B. With
        // no adapter or no match the result is the empty string.
        return (devices.length() > 0 && devices.charAt(devices.length()- 1)==',') ? devices.substring(0, devices.length()-1) : devices;
    }


    // LISTEN TO THE DISCOVERY ONGOING
    public int startDiscovery(BtDiscover curDiscover) {
        if (discoverCurDiscover != null)
            stopDiscovery();
        // The new session is stored before the adapter checks, so it stays set even when -1 is
        // returned below.
        discoverCurDiscover = curDiscover;


        btLogFromJava(LOG_MSG, LOG_BT, "startBtClassicDiscovery() API:" + androidAPI);

        if (bluetoothAdapter == null) {
            btLogFromJava(LOG_ERR, LOG_BT, "Could not start scanning, Could not get a Bluetooth Manager. Is Bluetooth supported on this device?");
            return -1;
        }
        if (!bluetoothAdapter.isEnabled()) {
            btLogFromJava(LOG_ERR, LOG_BT, "Could not start scanning, Bluetooth is disabled");
            // Sends the same code the receiver sends on STATE_OFF.
            btSigFromJava(0, 6710895);
            return -1;
        }

        // check for existing (paired)  devices first
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String name = device.getName();
                //Checking if the string is null or blank
                if (name != null && !name.trim().isEmpty()){

                    if (name.startsWith("Bravelio-")){
                        //Call our function for storing paired devices
                        foundDeviceDuringDiscovery(name, device.getAddress());
                    }
                }

            }
        }
        // Bonded matches are reported before the scan starts, so they reach native first.
        bluetoothAdapter.startDiscovery();
        return 0;
    }

    public int stopDiscovery() {
        // Returns 1 when no session is active, and 0 after stopping one.
        if (discoverCurDiscover == null)
            return 1;
        // Cleared before cancelling, so the DISCOVERY_FINISHED broadcast that follows does not
        // restart the scan.
        discoverCurDiscover = null;

        if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();

        return 0;
    }



    public int restartDiscovery() {
        // Keeps the session here because stopDiscovery clears it. Returns -1 when none was active,
        // otherwise startDiscovery's result.
        BtDiscover d = discoverCurDiscover;
        stopDiscovery();
        if (d != null)
            return startDiscovery(d);
        return -1;
    }



    public int startConnection(final BtPeripheral btPeripheral, final String address) {
        // Only bonded devices can be connected, and the address must equal the device's address
        // string exactly. The adapter must exist, since it is used here without a check.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (address.equals(device.getAddress())) {
                    btPeripheral.device = device;
                    btPeripheral.address = address;

                    // Returns 0 once the task is submitted; the connection's outcome reaches
                    // native later through signals from BtConnection.
                    submitRunnableTask(new BtConnection(btPeripheral, this));
                    return 0;
                }
            }
        }
        return -1;
    }



    public int disconnectDestroy(final BtPeripheral btPeripheral, final int destroy) {
        // The destroy argument is not read; the peripheral is closed in every case.
        btPeripheral.close();
        return 0;
    }



    public int writeBytes(final BtPeripheral btPeripheral, final byte[] data) {
        // Returns 0 on success, -1 when the peripheral has no output stream, and -99 when the
        // write fails.
        return btPeripheral.writeBytes(data);
    }



    /******************************************/
    /*********** PLATFORM CALLBACKS ***********/
    /******************************************/
    public native void btLogFromJava(int severity, int category, String logString);
    /**
     * p is the peripheral's globalP value, or 0 for adapter-wide signals.
     */
    public native void btSigFromJava(long p, int sig); // P: peripheral
    public native void btDiscoveryStringFromJava(String discStr);
    /**
     * length is the count returned by InputStream.read for the bytes at the start of the array.
     */
    public native void btReadFromJava(long p, byte[] bytes, int length);
}
