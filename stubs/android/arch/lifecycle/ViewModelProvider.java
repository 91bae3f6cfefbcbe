// Stand-in for android.arch.lifecycle (Architecture Components 1.x, not served here): hands out a store's ViewModels, creating them once.
package android.arch.lifecycle;

import android.app.Application;

public class ViewModelProvider {
    private final ViewModelStore store;
    private final Application application;

    ViewModelProvider(ViewModelStore store, Application application) {
        this.store = store;
        this.application = application;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // A local or anonymous class has no canonical name, so its key ends in null here, while
        // the library throws IllegalArgumentException.
        String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
        ViewModel viewModel = store.get(key);
        if (modelClass.isInstance(viewModel)) return modelClass.cast(viewModel);
        try {
            T created = AndroidViewModel.class.isAssignableFrom(modelClass)
                    ? modelClass.getConstructor(Application.class).newInstance(application)
                    : modelClass.getConstructor().newInstance();
            store.put(key, created);
            return created;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
