/*
 * Sends four shorts as a request payload to a Toy and decodes the reply into up to 24 shorts for
 * registered listeners. The constructor registers the object under the same two id bytes that both
 * send overloads use. toByteList builds the payload in the fixed order colorMask, rfid, minConf,
 * classRouting, and the two overloads share it, differing only in target id. Successful replies
 * notify listeners with a ResponseStatus from the sequence byte. Failures notify them with an
 * error status and null args. In both cases listeners are called from a copy of the list.
 */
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

    private void handleGetColorIdentificationReportResponse(byte[] data, long dataSize, byte sequence)
    {

        // Precondition: data must be non-null, because its length is read with no check first. An
        // empty array yields an empty result, which listeners still receive.
        int i = 0;
        // The reply length is capped at 24: a 30-byte reply gives 24 shorts, and a 10-byte reply
        // gives 10.
        short[] data_local = new short[Math.min((data.length - i) / 1, 24)];
        for (int j = 0; j < data_local.length; j++)
        {
            byte[] temp = Arrays.copyOfRange(data, i, i + 1);
            data_local[j] = PrivateUtilities.toShort(temp);
            i += temp.length;
        }

        // Iterating a snapshot lets listeners change registration inside their callback without
        // breaking the loop.
        for (HasGetColorIdentificationReportResponseListener listener : new ArrayList<HasGetColorIdentificationReportResponseListener>(_getColorIdentificationReportResponseListeners))
        {
            listener.getColorIdentificationReportResponse(new ResponseStatus(sequence), new GetColorIdentificationReportResponseListenerArgs(data_local));
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleGetColorIdentificationReportResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        for (HasGetColorIdentificationReportResponseListener listener : new ArrayList<HasGetColorIdentificationReportResponseListener>(_getColorIdentificationReportResponseListeners))
        {
            // On failure listeners get null args alongside an error status.
            listener.getColorIdentificationReportResponse(new ResponseStatus(false, responseCode, responseInfo, seq), null);
        }
    }

    public void getColorIdentificationReport(short colorMask, short rfid, short minConf, short classRouting)
    {
        // The four values go out in parameter order; the untargeted send passes -1 as the target.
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
    
    /**
     * Each value passes through convertShortToByte, and its bytes are appended in turn, so
     * colorMask's bytes lead and classRouting's come last. Reordering these lines changes the
     * payload layout the toy receives.
     */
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
