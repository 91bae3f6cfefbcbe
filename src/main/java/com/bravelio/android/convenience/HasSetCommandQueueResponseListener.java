package com.bravelio.android.convenience;

/**
 * In Toy, msrp is parsed from the "msrp" argument. msrpInfo is null when "msrpinfo" is absent, and
 * it is passed on still encoded.
 */
public interface HasSetCommandQueueResponseListener
{
    /**
     * Return Sistr from this method
     * is of type "r" (indicating response in SISTR library) with name "setapicommandqueue".  One of two
     * arguments will be populated:
     * error=1  - Indicates error occurred and msrpInfo will be populated as well - use decodeBase64sistrfriendly()
     * to decode
     * msrp=0   - Indicates successfully locked/unlocked listener
     *
     * @param msrp      Response received in MRSP
     * @param msrpInfo  Error string if any received in MRSP
     */
    void setCommandQueueResponse(int msrp, String msrpInfo);
}
