// Stand-in for android.arch.lifecycle (Architecture Components 1.x, not served here): told of each new LiveData value.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
