// Stand-in for android.arch.lifecycle (Architecture Components 1.x, not served here): the ViewModels of one activity or fragment.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> map = new HashMap<>();

    final ViewModel get(String key) {
        return map.get(key);
    }

    final void put(String key, ViewModel viewModel) {
        map.put(key, viewModel);
    }

    public final void clear() {
        for (ViewModel viewModel : map.values()) viewModel.onCleared();
        map.clear();
    }
}
