// Stand-in for ViewPump (io.github.inflationx.viewpump, not served here): one step applied to inflated views.
package io.github.inflationx.viewpump;

/**
 * Declares no intercept method, unlike ViewPump's interface.
 */
public interface Interceptor {
}
