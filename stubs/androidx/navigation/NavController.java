// Stand-in for androidx.navigation's NavController (not served here): follows a navigation graph's actions by swapping its host's fragment.
package androidx.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class NavController {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Map<Integer, String> destinations = new HashMap<>();
    private final Map<String, Integer> actions = new HashMap<>();
    private int startDestination;

    /** Shows its destinations in the container with this id, through that fragment manager. */
    public NavController(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Reads the graph: a <navigation> with startDestination, <fragment> destinations (id, name) and their <action>s
     * (id, destination); then shows the start destination if the container holds no fragment yet.
     */
    public void setGraph(int graphResId) {
        try (XmlResourceParser in = context.getResources().getXml(graphResId)) {
            int destination = 0;
            for (int type = in.getEventType(); type != XmlResourceParser.END_DOCUMENT; type = in.next()) {
                if (type == XmlResourceParser.END_TAG && "fragment".equals(in.getName())) destination = 0;
                if (type != XmlResourceParser.START_TAG) continue;
                switch (in.getName()) {
                    case "navigation":
                        startDestination = reference(in, "startDestination");
                        break;
                    case "fragment":
                        destination = reference(in, "id");
                        String name = value(in, "name");
                        destinations.put(destination, name.startsWith(".") ? context.getPackageName() + name : name);
                        break;
                    case "action":
                        actions.put(destination + "/" + reference(in, "id"), reference(in, "destination"));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read navigation graph " + graphResId, e);
        }
        if (fragmentManager.findFragmentById(containerId) == null) show(startDestination, null, false);
    }

    public void navigate(int resId) {
        navigate(resId, null);
    }

    /** Follows an action of the current destination (or of the graph), or goes to a destination by its id. */
    public void navigate(int resId, Bundle args) {
        Fragment current = fragmentManager.findFragmentById(containerId);
        int from = startDestination;
        for (Map.Entry<Integer, String> destination : destinations.entrySet()) {
            if (current != null && destination.getValue().equals(current.getClass().getName())) from = destination.getKey();
        }
        Integer to = actions.get(from + "/" + resId);
        if (to == null) to = actions.get("0/" + resId);
        if (to == null && destinations.containsKey(resId)) to = resId;
        if (to == null) throw new IllegalArgumentException("navigation destination " + context.getResources().getResourceName(resId) + " is unknown to this NavController");
        show(to, args, true);
    }

    private void show(int destination, Bundle args, boolean addToBackStack) {
        Fragment fragment = Fragment.instantiate(context, destinations.get(destination), args);
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }

    /** The resource an attribute of this name refers to, whatever its namespace; 0 when it is absent. */
    private static int reference(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeResourceValue(i, 0);
        }
        return 0;
    }

    private static String value(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeValue(i);
        }
        return null;
    }
}
