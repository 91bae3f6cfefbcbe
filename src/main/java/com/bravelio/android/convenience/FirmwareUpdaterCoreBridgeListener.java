package com.bravelio.android.convenience;

/**
 * *********************************************************************
 * This class defines the callbacks that can be received from the CoreBridge class.
 * <p/>
 * Implementers of this interface will receive callbacks when the CoreBridge receives events from the JNI layer.  The
 * application will never have to access this interface directly.  Objects that implement it are automatically
 * added to the CoreBridge class in a register/deregister pattern, and it will callback when events occur.
 * *********************************************************************
 * <p/>
 * Flow of event callback:
 * <p/>
 * JNI Layer -> CoreBridge -> SupportClasses -> User code
 */
public interface FirmwareUpdaterCoreBridgeListener
{
    /**
     * Callback event when JNI layer emits sistr.
     *
     * @param sistr Single line string containing message of some sort
     */
    void firmwareUpdaterCoreBridgeReceivedSistr(Sistr sistr);

}
