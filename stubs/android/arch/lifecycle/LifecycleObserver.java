// Stand-in for android.arch.lifecycle (Architecture Components 1.x, not served here): marks a lifecycle observer.
package android.arch.lifecycle;

public interface LifecycleObserver {
}
