// Stand-in for ViewPump (io.github.inflationx.viewpump, not served here): the app-wide list of view-inflation interceptors.
package io.github.inflationx.viewpump;

import java.util.ArrayList;
import java.util.List;

public final class ViewPump {
    private static ViewPump instance;
    private final List<Interceptor> interceptors;

    private ViewPump(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * Only stored; unlike ViewPump, nothing here applies its interceptors to inflated views.
     */
    public static void init(ViewPump viewPump) {
        instance = viewPump;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public ViewPump build() {
            return new ViewPump(interceptors);
        }
    }
}
