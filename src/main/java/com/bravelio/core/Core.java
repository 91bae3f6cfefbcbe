/*
 * Static hooks into native code whose bodies are supplied through JNI.
 */
package com.bravelio.core;

import android.content.Context;

public class Core {
    public static native void prepareCore(Context appContext);
    public static native void destroyCore();
}
