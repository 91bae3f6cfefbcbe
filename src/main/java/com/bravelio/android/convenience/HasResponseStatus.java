package com.bravelio.android.convenience;

/**
 * Status of one request. getSourceId returns the sequence number sent with that request, so
 * callers use it to match responses to requests. getStatusCode holds the raw MRSP code.
 */
public interface HasResponseStatus
{
    /**
     * Determines if the command was successful or not.  Expect no response, and a response code will be returned as
     * well as the status
     *
     * @return boolean indicating the status of the request
     */
    boolean getIsSuccessful();

    /**
     * Returns the MRSP response code (general)
     *
     * @return MRSP code received for this request
     */
    byte getStatusCode();

    /**
     * Returns the MRSP response description (general)
     *
     * @return MRSP description received for this request
     */
    String getStatus();

    /**
     * Returns the source id received as part of the ResponseListener
     *
     * @return Seq number sent with the request
     */
    byte getSourceId();
}
