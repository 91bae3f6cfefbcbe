// Stand-in for LoopTimer's native timer (no native library here): a Robolectric shadow that calls tick() at the given interval.
package com.bravelio.stub;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.bravelio.jams.utils.LoopTimer", isInAndroidSdk = false)
public class ShadowLoopTimer {
    @RealObject Object real;
    private final AtomicInteger generation = new AtomicInteger();

    /** Runs on the caller's (background) thread until stopTimer or a newer startTimer, ticking on a fixed schedule. */
    @Implementation
    protected void startTimer(double intervalInSeconds) {
        int mine = generation.incrementAndGet();
        long interval = (long) (intervalInSeconds * 1e9);
        long next = System.nanoTime();
        while (generation.get() == mine) {
            ReflectionHelpers.callInstanceMethod(real, "tick");
            next += interval;
            long wait;
            while (generation.get() == mine && (wait = next - System.nanoTime()) > 0) LockSupport.parkNanos(wait);
        }
    }

    @Implementation
    protected void stopTimer() {
        generation.incrementAndGet();
    }
}
