// Stand-in for androidx.navigation (Navigation 1.0, not served here): finds the NavController of the host a view sits in.
package androidx.navigation;

import android.view.View;
import android.view.ViewParent;

public final class Navigation {
    private Navigation() {
    }

    public static NavController findNavController(View view) {
        for (View at = view; at != null; ) {
            if (at.getTag() instanceof NavController) return (NavController) at.getTag();
            ViewParent parent = at.getParent();
            at = parent instanceof View ? (View) parent : null;
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }
}
