package com.bravelio.android.convenience;

/**
 * The outcome is not returned here. It arrives later as an "r" sistr named "setapicommandqueue",
 * which Toy passes to its HasSetCommandQueueResponseListener instances.
 */
public interface HasCommandSetCommandQueue
{
    /**
     * Allow/deny your application from sending commands to the device.  Return Sistr from this method
     * is of type "r" (indicating response in SISTR library) with name "setapicommandqueue".  One of two
     * arguments will be populated:
     * error=1  - Indicates error occurred and msrpinfo will be populated as well - use decodeBase64sistrfriendly()
     * to decode
     * msrp=0   - Indicates successfully locked/unlocked listener
     *
     * @param allowCommandToSend - True = allow any number of commands to be sent to probe even if support
     *                           class is not registered as the listener
     */
    void setCommandQueue(boolean allowCommandToSend);
}
