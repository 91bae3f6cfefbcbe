package com.bravelio.jams

import com.bravelio.android.convenience.ToyBox
import com.bravelio.stub.RingCore
import org.robolectric.util.ReflectionHelpers

/** The SDK keeps its bridge and toy box in statics, which outlive a test here: start each test as a new process. */
fun resetSdk() {
    ReflectionHelpers.setStaticField(ToyBox::class.java, "_toyBox", null)
    // Looked up by name, as CoreBridge is not referenced directly from this package.
    ReflectionHelpers.setStaticField(Class.forName("com.bravelio.android.convenience.CoreBridge"), "_bridge", null)
    RingCore.reset()
}
