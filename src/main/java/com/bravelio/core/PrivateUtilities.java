/*
 * Wraps Android logging behind a switch and a tag. The switch is static, so enableLogging on any
 * instance mutes or unmutes every instance, while each instance keeps its own tag.
 */
package com.bravelio.core;

import android.util.Log;

class PrivateUtilities {
    private String _logPrefix = null;
    private static boolean _enabled = false;

    void setLogPrefix(String prefix) {
        _logPrefix = prefix;
    }

    void log(String message) {
        if(! _enabled) return;
        Log.d(_logPrefix, message);
    }

    void error(String message) {
        if(! _enabled) return;
        Log.e(_logPrefix, message);
    }

    void enableLogging(boolean enabled) {
        _enabled = enabled;
    }
}
