// Stand-in for android.arch.lifecycle (Architecture Components 1.x, not served here): state kept for an activity or fragment.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
