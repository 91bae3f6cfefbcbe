package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.io.GetColorIdentificationReportResponseListenerArgs;
import com.bravelio.android.convenience.listeners.io.HasGetColorIdentificationReportResponseListener;
import com.bravelio.android.convenience.targets.io.HasGetColorIdentificationReportWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetColorIdentificationReportCommand implements HasGetColorIdentificationReportCommand, HasGetColorIdentificationReportWithTargetsCommand, HasCommandListenerHandler
{
    private List<HasGetColorIdentificationReportResponseListener> _getColorIdentificationReportResponseListeners = new ArrayList<HasGetColorIdentificationReportResponseListener>();
    private Toy _toy;

    public GetColorIdentificationReportCommand(Toy toy)
    {
        _toy = toy;
        _toy.registerApiCommand((byte)0x1A, (byte)0x46, this);
    }

    public void addGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listener)
    {
        if (!_getColorIdentificationReportResponseListeners.contains(listener))
        {
            _getColorIdentificationReportResponseListeners.add(listener);
        }
    }

    public void removeGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listener)
    {
        _getColorIdentificationReportResponseListeners.remove(listener);
    }

    private void handleGetColorIdentificationReportResponse(byte[] data, long packetId, byte status)
    {

        int i = 0;
        short[] data_local = new short[Math.min((data.length - i) / 1, 24)];
        for (int j = 0; j < data_local.length; j++)
        {
            byte[] temp = Arrays.copyOfRange(data, i, i + 1);
            data_local[j] = PrivateUtilities.toShort(temp);
            i += temp.length;
        }

        for (HasGetColorIdentificationReportResponseListener listener : new ArrayList<HasGetColorIdentificationReportResponseListener>(_getColorIdentificationReportResponseListeners))
        {
            listener.getColorIdentificationReportResponse(new ResponseStatus(status), new GetColorIdentificationReportResponseListenerArgs(data_local));
        }
    }

    public void handleResponse(byte[] data, long packetId, byte status)
    {
        handleGetColorIdentificationReportResponse(data, packetId, status);
    }

    public void handleFailure(byte RecipientId, String rawPayload, byte errorCode)
    {
        for (HasGetColorIdentificationReportResponseListener listener : new ArrayList<HasGetColorIdentificationReportResponseListener>(_getColorIdentificationReportResponseListeners))
        {
            listener.getColorIdentificationReportResponse(new ResponseStatus(false, RecipientId, rawPayload, errorCode), null);
        }
    }

    public void getColorIdentificationReport(short colorMask, short rfid, short minConf, short classRouting)
    {
        List<Byte> payloadBytes = this.toByteList(colorMask, rfid, minConf, classRouting);
        byte[] payload = PrivateUtilities.unwrapByteList(payloadBytes);
        _toy.sendApiCommand((byte)0x1A, (byte)0x46, payload, (byte)-1);
    }
    
    public void getColorIdentificationReport(short colorMask, short rfid, short minConf, short classRouting, byte targetId)
    {
        List<Byte> payloadBytes = this.toByteList(colorMask, rfid, minConf, classRouting);
        byte[] payload = PrivateUtilities.unwrapByteList(payloadBytes);
        _toy.sendApiCommand((byte)0x1A, (byte)0x46, payload, targetId);
    }
    
    static List<Byte> toByteList(short colorMask, short rfid, short minConf, short classRouting)
    {
        List<Byte> payloadBytes = new ArrayList<Byte>();
        payloadBytes.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(colorMask)));
        payloadBytes.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(rfid)));
        payloadBytes.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(minConf)));
        payloadBytes.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(classRouting)));
        return payloadBytes;
    }
}
