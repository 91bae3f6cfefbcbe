package com.bravelio.android.convenience;

/**
 * This interface defines the callbacks that the CoreBridge Class may emit.
 *
 * The application will never access this interface directly.  The objects that implement it are automatically
 * added to the CoreBridge class in a register/deregister pattern, and it will callback when events occur.
 *
 * Flow of event callbacks:
 *
 * JNI Layer -> CoreBridge -> SupportClasses (such as CorebridgeToyboxListener) -> User code
 */
interface HasCoreBridgeListener
{
    /**
     * Callback event when JNI layer receives information from an object
     *
     * @param sistr The information from this toy
     */
    void receivedSistr(long nativeToyRef, Sistr sistr);

    /**
     * Callback event when JNI layer receives the response for a direct api command.
     *
     * @param deviceId      device ID requested
     * @param commandId     command ID requested
     * @param data          data which echoes the requested command and response
     * @param sequence      Sequence # received with data
     */
    void receivedApiCommandResponse(long nativeToyRef, byte deviceId, byte commandId,
                                 byte[] data, byte sequence);


    /**
     * Callback event when JNI detects command failure
     *
     * @param deviceId      Device ID requested
     * @param commandId     Command ID requested
     * @param responseCode  Response received in MRSP
     * @param sequence      Sequence # received with data
     */
    void receivedApiCommandFailure(long nativeToyRef, byte deviceId, byte commandId,
                                                   byte responseCode, byte sequence);
}
