// Stand-in for androidx.navigation's NavHostFragment (not served here): hosts a navigation graph's fragments, read from app:navGraph.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;

/** In a layout: {@code <fragment android:id android:name="androidx.navigation.fragment.NavHostFragment" app:navGraph="@xml/…" app:defaultNavHost="true"/>}. */
public class NavHostFragment extends Fragment {
    private int graphResId;
    private boolean defaultNavHost;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("navGraph".equals(attrs.getAttributeName(i))) graphResId = attrs.getAttributeResourceValue(i, 0);
            if ("defaultNavHost".equals(attrs.getAttributeName(i))) defaultNavHost = attrs.getAttributeBooleanValue(i, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the system Back pops this host's own back stack first
        if (defaultNavHost) getFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the library, savedInstanceState is ignored, so a recreated view gets a new
        // controller with no saved back stack.
        NavController controller = new NavController(getContext(), getChildFragmentManager(), getId());
        // The library keys the controller under its own tag id, while this stub takes the view's
        // plain tag.
        view.setTag(controller);
        controller.setGraph(graphResId);
    }
}
