// Stand-in for Calligraphy 3 (io.github.inflationx.calligraphy3, not served here): the interceptor that sets the default font.
package io.github.inflationx.calligraphy3;

import io.github.inflationx.viewpump.Interceptor;

public class CalligraphyInterceptor implements Interceptor {
    private final CalligraphyConfig config;

    public CalligraphyInterceptor(CalligraphyConfig config) {
        this.config = config;
    }
}
