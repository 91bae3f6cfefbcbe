package com.bravelio.android.convenience;

/**
 * This interface defines the callbacks that the CoreBridge Class may emit related to direct api
 * commands.
 * Register commands using:
 * Toy.registerApiCommand()
 * Unregister commands using:
 * Toy.unregisterApiCommand()
 * The application will not access this interface directly.
 */
public interface HasCommandListenerHandler
{
    /**
     * Callback event which handles the receipt of the desired API command response from the JNI layer.
     *
     * @param data      All data received plus request header
     * @param dataSize  Size of the data received
     * @param sequence  Seq # of request
     */
    void handleResponse(byte[] data, long dataSize, byte sequence);

    /**
     * Callback event which handles the receipt of an API command failure from the JNI layer.
     *
     * @param responseCode Response received in MRSP
     * @param responseInfo Error string if any received in MRSP
     * @param seq          Seq # of request
     */
    void handleFailure(byte responseCode, String responseInfo, byte seq);
}
