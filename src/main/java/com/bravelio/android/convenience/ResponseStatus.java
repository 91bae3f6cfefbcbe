/*
 * Holds the outcome of one request: a success flag, an MRSP status code and description, and a
 * source id, all set at construction and read back through the HasResponseStatus getters.
 */
package com.bravelio.android.convenience;

public class ResponseStatus implements HasResponseStatus
{
    //**********************************************************************************
    // Private variables
    //**********************************************************************************
    private boolean _isSuccessful = true;
    private byte _statusCode = 0;
    private String _statusDescription = Constants.MRSP.SUCCESS;
    private byte _sourceId = 0;



    //**********************************************************************************
    // Public methods
    //**********************************************************************************

    public ResponseStatus(boolean isSuccessful, byte statusCode, String statusDescription, byte sourceId)
    {
        // Values are stored exactly as given, with no check that the success flag and the status
        // code agree.
        this._isSuccessful = isSuccessful;
        this._statusCode = statusCode;
        this._statusDescription = statusDescription;
        this._sourceId = sourceId;
    }

    /**
     * This constructor keeps the field defaults, so the result reads as successful, with code 0
     * and the Constants.MRSP.SUCCESS description.
     */
    public ResponseStatus(byte sourceId)
    {
        this._sourceId = sourceId;
    }

    @Override
    public boolean getIsSuccessful()
    {
        return _isSuccessful;
    }

    @Override
    public byte getStatusCode()
    {
        return _statusCode;
    }

    @Override
    public String getStatus()
    {
        return _statusDescription;
    }

    @Override
    public byte getSourceId()
    {
        return _sourceId;
    }
}
