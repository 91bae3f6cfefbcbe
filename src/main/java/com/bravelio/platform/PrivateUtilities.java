/*
 * Gates Android debug and error logging behind one static switch, so enabling it through any
 * instance affects all instances, while each instance keeps its own tag.
 */
package com.bravelio.platform;

import android.util.Log;

class PrivateUtilities {

    private static boolean _enabled;

    /**
     * Used as the Log tag; it stays null until setLogPrefix is called.
     */
    private String _logPrefix = null;

    void setLogPrefix(String prefix) {
        this._logPrefix = prefix;
    }

    void log(String logText) {

        if (!_enabled) {
            return;
        }

        Log.d(_logPrefix, logText);
    }

    void error(String logText) {

        if (!_enabled) {
            return;
        }

        Log.e(_logPrefix, logText);

    }

    void enableLogging(boolean shouldLog) {
        _enabled = shouldLog;
    }




}
