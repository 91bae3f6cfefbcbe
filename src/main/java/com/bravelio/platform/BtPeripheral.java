/*
 * Holds the socket, the streams and the native handle globalP of one classic Bluetooth connection.
 * The connection thread, the main thread and writers share it, and every socket and stream access
 * is synchronized on the object. Stream installs and releases name the socket they belong to and
 * are ignored when it is no longer the current one. This way a finished connection thread cannot
 * tear down a newer connection.
 */
package com.bravelio.platform;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BtPeripheral  {
    String  address         = null;
    BluetoothDevice device  = null;

    private BtClassic btc;
    private BluetoothSocket socket       = null;
    private InputStream inputStream     = null;
    private OutputStream outputStream    = null;

    /**
     * Native handle for this peripheral. It is cleared to 0 on release, so the release signal is
     * sent only once per handle.
     */
    public long globalP                 = 0;


    public BtPeripheral(BtClassic btClassic) {
        btc = btClassic;
    }

    // called from the connection thread, or when being closed
    public void releaseNotCalledDirectly(BluetoothSocket socketToClose) {
        synchronized (this) {
            if (socketToClose != socket) {
                // already closed, working on another socket
                return;
            }
            if(globalP != 0) {
                // Calls native directly when already on the main thread and otherwise posts there,
                // so the signal always reaches native on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    btc.btSigFromJava(globalP, 7563620);
                } else {
                    final long pTmp = globalP;
                    btc.mainThreadHandler.post(new Runnable() {
                        public void run() {
                            btc.btSigFromJava(pTmp, 7563620);
                        }
                    });
                }
                globalP = 0;
            }

            // Close errors are ignored and each reference is cleared, so a later release finds
            // nothing to close.
            if (inputStream  != null) { try{ inputStream.close(); }  catch (IOException e) {} inputStream= null;  }
            if (outputStream != null) { try{ outputStream.close();}  catch (IOException e) {} outputStream= null; }
            if (socket != null)       { try{ socket.close();      }  catch (IOException e) {} socket= null;       }
        }
    }

    public void setSocket(BluetoothSocket socket) { synchronized (this) { this.socket = socket; }  }

    /**
     * close re-enters this object's monitor, which Java allows because monitors are reentrant.
     */
    public void closeSocketIfOpen() { synchronized (this) {  if (socket != null) close(); } }

    public int writeBytes(byte[] bytes) {
        synchronized (this) {
            if (outputStream == null) return -1;

            int ret = 0;
            try {
                outputStream.write(bytes);
            } catch (IOException e) {
                ret = -99;
            }
            return ret;
        }
    }

    public void setInputAndOutputStreamForSocket(BluetoothSocket tmp_socket, InputStream inputStream, OutputStream outputStream) {
        synchronized (this) {
            if (tmp_socket == socket) {
                this.inputStream = inputStream;
                this.outputStream = outputStream;
            }
        }
    }

    public void close() {
        releaseNotCalledDirectly(socket);
    }

}
