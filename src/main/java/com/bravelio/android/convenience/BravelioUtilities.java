package com.bravelio.android.convenience;

import android.content.Context;
import android.util.Base64;

import com.bravelio.platform.BtLe;

/**
 * Shared helpers. initSdk must run before enableDebug, which does nothing until then. The Base64
 * helpers are static and need no init.
 */
public class BravelioUtilities
{
    private boolean _hasInit = false;
    private PrivateUtilities _util;
    private CoreBridge _bridge;

    public void initSdk(Context context)
    {
        _bridge = CoreBridge.getBridge(context);
        _util = new PrivateUtilities();
        _util.setLogPrefix("UTILITIES");
        _hasInit = true;
    }


    /**
     * Used for furthering debugging of BLE Stack.  Not for use in production.
     *
     * @param debug True will turn on debugging for all toys
     *
     */
    public void enableDebug(boolean debug)
    {
        if (!_hasInit)
            return; // CoreBridge not initialized!
        // Exactly one of "enable" or "disable" is set to "1". Local logging and the BtLe debug
        // flag are switched before the sistr is sent.
        Sistr setLogs = new Sistr('b', "setlogs");
        if (debug)
        {
            setLogs.addArgument("enable", "1");
        }
        else
        {
            setLogs.addArgument("disable", "1");
        }
        _util.enableLogging(debug);
        BtLe.setDebug(debug);
        _bridge.sendSistr(setLogs);
    }

    /**
     * Null, empty or whitespace-only input returns "" and logs nothing. Input is trimmed first, so
     * "  ab " and "ab" encode the same.
     */
    public static String encodeBase64(String item)
    {
        // Nothing to encode
        if (BravelioUtilities.isNullOrWhiteSpace(item)) return "";

        // Trim any whitespace
        item = item.trim();

        // Check and prepare message
        String encoded = encodeBase64Internal(item);
        String result = encoded.trim(); // remove any result whitespace if it exists

        // Log it
        PrivateUtilities util = new PrivateUtilities();
        util.setLogPrefix("UTILITIES");
        util.log("Encoded '" + item + "' to '" + result + "'");

        return result;
    }

    public static String encodeBase64SistrFriendly(String item)
    {
        if (BravelioUtilities.isNullOrWhiteSpace(item)) return "";

        // Trim any whitespace
        item = item.trim();

        // A '|' in the input comes back as '?' after decoding. After encoding, '=' padding becomes
        // '|' because '=' separates name from value in a sistr argument. For example, "ab" encodes
        // to "YWI=" and is returned as "YWI|".
        String encoded = item.replace('|', '?'); //prohibited character handled later
        encoded = encodeBase64Internal(encoded);
        encoded = encoded.replace('=', '|'); // prohibited character now converted to |

        String result = encoded.trim(); // remove any result whitespace if it exists

        // Log it
        PrivateUtilities util = new PrivateUtilities();
        util.setLogPrefix("UTILITIES");
        util.log("Encoded (sistr friendly) '" + item + "' to '" + result + "'");

        return result;
    }

    private static String encodeBase64Internal(String input)
    {
        // NO_WRAP keeps the output on one line. getBytes uses the platform default charset, and
        // decoding uses the same.
        byte[] result = Base64.encode(input.getBytes(), Base64.NO_WRAP);
        // Result string
        return new String(result);
    }

    public static String decodeBase64(String item)
    {
        if (BravelioUtilities.isNullOrWhiteSpace(item)) return "";

        String result = decodeBase64Internal(item);

        // Log it
        PrivateUtilities util = new PrivateUtilities();
        util.setLogPrefix("UTILITIES");
        util.log("Decoded '" + item + "' to '" + result + "'");

        return result;
    }

    public static String decodeBase64SistrFriendly(String item)
    {
        if (BravelioUtilities.isNullOrWhiteSpace(item)) return "";

        // This reverses the '=' to '|' swap, so "YWI|" becomes "YWI=" and decodes to "ab". A '?'
        // that replaced '|' stays '?'.
        String result = item.replace('|', '='); //it was something else earlier
        result = decodeBase64Internal(result);

        // Log it
        PrivateUtilities util = new PrivateUtilities();
        util.setLogPrefix("UTILITIES");
        util.log("Decoded (sistr friendly) '" + item + "' to '" + result + "'");

        return result;
    }

    private static String decodeBase64Internal(String input)
    {
        byte[] result = Base64.decode(input.getBytes(), Base64.DEFAULT);
        // Result string
        return new String(result);
    }

    public static boolean isNullOrEmpty(String item)
    {
        if (item == null) return true;
        return item.isEmpty();
    }

    public static boolean isNullOrWhiteSpace(String item)
    {
        if (item == null) return true;
        return item.trim().isEmpty();
    }
}
