/*
 * Runs one connection attempt and then the read loop for a BtPeripheral on a pool thread. It
 * closes any open socket, creates an insecure RFCOMM socket for the peripheral's device and
 * registers it with the peripheral. Once connected, it installs the streams and reports to native.
 * Incoming bytes go to native on the main thread until a read fails. The peripheral is then
 * released for this socket only.
 */
package com.bravelio.platform;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class BtConnection implements Runnable {
    private static final UUID BLUETOOTH_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BtPeripheral peri;
    private BtClassic btc;

    public BtConnection(BtPeripheral peripheral, BtClassic btClassic) {
        peri = peripheral;
        btc = btClassic;
    }

    public void run() {
        long p = 0;
        InputStream tmp_in = null;
        OutputStream tmp_out = null;
        peri.closeSocketIfOpen();

        BluetoothSocket tmp_socket;
        try {
            tmp_socket = peri.device.createInsecureRfcommSocketToServiceRecord(BLUETOOTH_UUID);
            // Registering the socket first lets setInputAndOutputStreamForSocket and
            // releaseNotCalledDirectly tell this connection apart from a newer one.
            peri.setSocket(tmp_socket);
        } catch (IOException e) {
            // Creation failure is signalled directly from this worker thread, not posted to the
            // main thread.
            btc.btSigFromJava(peri.globalP, 6713187);
            return;
        }

        int counter = 0;
        while(true) {
            try {
                tmp_socket.connect();

                try {
                    tmp_in = tmp_socket.getInputStream();
                    tmp_out = tmp_socket.getOutputStream();
                } catch (IOException e) {
                    btc.btLogFromJava(BtClassic.LOG_ERR, BtClassic.LOG_BT,  "couldn't create streams " + e.getMessage());
                }
            } catch (IOException e) {
                ++counter;
                btc.btLogFromJava(BtClassic.LOG_ERR, BtClassic.LOG_BT, "connect retry");

                if(tmp_in != null) {
                    try {
                        tmp_in.close();
                        tmp_in = null;
                    } catch (IOException e2) {
                    }
                }

                // At most three connect attempts are made. The third failure leaves tmp_in null
                // and falls through to the failure branch.
                if (counter < 3)
                    continue;
            }

            // The failure branch is also reached after a successful connect whose streams could
            // not be obtained; that case is not retried.
            if (tmp_in != null && tmp_out != null) {
                // Ignored by the peripheral if it has switched to another socket in the meantime.
                peri.setInputAndOutputStreamForSocket(tmp_socket, tmp_in, tmp_out);

                btc.btLogFromJava(BtClassic.LOG_VRB, BtClassic.LOG_BT, "Connected");
                p = peri.globalP;
                final long connected_p = p;
                btc.mainThreadHandler.post(new Runnable() {
                    public void run() {
                        btc.btSigFromJava(connected_p, 7237475);
                    }
                });
            } else {
                btc.btLogFromJava(BtClassic.LOG_ERR, BtClassic.LOG_BT, "connection failed");
                p = peri.globalP;
                btc.btSigFromJava(p, 6713187);

                return;
            }
            break;
        } // while

        while (true) {
            try {
                // Read from the InputStream
                byte[] buffer = new byte[1024];
                // A new 1024-byte array each pass keeps the array handed to the posted task from
                // being overwritten by the next read.
                int bytes = tmp_in.read(buffer);
                p = peri.globalP; final long f_p = p; // still valid?
                btc.mainThreadHandler.post(new Runnable() {
                    public void run() {
                        btc.btReadFromJava(f_p, buffer, bytes);
                    }
                });
            } catch (IOException e) {
                break;
            }
        }

        // Reached after a read throws, including when another thread closes the socket.
        peri.releaseNotCalledDirectly(tmp_socket);
    }
}
