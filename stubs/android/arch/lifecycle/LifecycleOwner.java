// Stand-in for android.arch.lifecycle (Architecture Components 1.x, not served here): an owner of a Lifecycle.
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
