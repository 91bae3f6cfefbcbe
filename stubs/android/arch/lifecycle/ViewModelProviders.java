// Stand-in for android.arch.lifecycle (Architecture Components 1.x, not served here): one ViewModelStore per activity or fragment.
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {
    private static final Map<Object, ViewModelStore> stores = new WeakHashMap<>();

    public static ViewModelProvider of(Activity activity) {
        return new ViewModelProvider(storeOf(activity), activity.getApplication());
    }

    public static ViewModelProvider of(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
        return new ViewModelProvider(storeOf(fragment), activity.getApplication());
    }

    private static synchronized ViewModelStore storeOf(Object owner) {
        ViewModelStore store = stores.get(owner);
        if (store == null) {
            ViewModelStore created = new ViewModelStore();
            stores.put(owner, created);
            if (owner instanceof LifecycleOwner) {
                ((LifecycleOwner) owner).getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
                    // Every ON_DESTROY clears this store, a configuration change such as rotation
                    // included, whereas the library keeps ViewModels across configuration changes.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        synchronized (ViewModelProviders.class) {
                            stores.remove(owner);
                        }
                        created.clear();
                    }
                });
            }
            store = created;
        }
        return store;
    }
}
