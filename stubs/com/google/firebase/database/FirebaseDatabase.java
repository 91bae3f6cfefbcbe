// Stand-in for the Firebase Realtime Database (not served here): a JSON tree read from <jams.firebase.dir>/database.json, listeners told on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    /** System property naming the folder that holds database.json (and storage/ for Firebase Storage). */
    public static final String DATA_DIR = "jams.firebase.dir";
    private static FirebaseDatabase instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object[]> listeners = new ArrayList<>();
    private JsonElement root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public void setPersistenceEnabled(boolean enabled) {
        // the data is local already
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new Object[] {path, listener});
        deliver(path, listener);
    }

    /**
     * Writes change only the tree in memory and never database.json, so they are lost on restart,
     * unlike the library, which sends them to the server.
     */
    synchronized void write(String path, Object value) {
        try {
            JsonElement node = load();
            String[] keys = keys(path);
            for (int i = 0; i < keys.length - 1; i++) {
                JsonObject parent = node.getAsJsonObject();
                if (!(parent.get(keys[i]) instanceof JsonObject)) parent.add(keys[i], new JsonObject());
                node = parent.get(keys[i]);
            }
            JsonElement json = new Gson().toJsonTree(value);
            if (keys.length == 0) root = json;
            else node.getAsJsonObject().add(keys[keys.length - 1], json);
        } catch (IOException e) {
            // nothing to write into; listeners below learn of the error
        }
        for (Object[] entry : listeners) {
            String other = (String) entry[0];
            if (related(other, path)) deliver(other, (ValueEventListener) entry[1]);
        }
    }

    private void deliver(String path, ValueEventListener listener) {
        try {
            JsonElement node = load();
            for (String key : keys(path)) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            }
            DataSnapshot snapshot = new DataSnapshot(node == null ? JsonNull.INSTANCE : node.deepCopy());
            main.post(() -> listener.onDataChange(snapshot));
        } catch (IOException e) {
            // A data folder or file that cannot be read cancels the listener here, where the
            // library keeps it waiting for data.
            main.post(() -> listener.onCancelled(new DatabaseError(e.getMessage())));
        }
    }

    private JsonElement load() throws IOException {
        if (root == null) {
            String dir = System.getProperty(DATA_DIR);
            if (dir == null) throw new IOException("Firebase data folder is not set (-D" + DATA_DIR + "=)");
            try (Reader reader = new FileReader(new File(dir, "database.json"))) {
                root = JsonParser.parseReader(reader);
            }
        }
        return root;
    }

    private static String[] keys(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private static boolean related(String a, String b) {
        String x = "/" + String.join("/", keys(a)) + "/", y = "/" + String.join("/", keys(b)) + "/";
        return x.startsWith(y) || y.startsWith(x);
    }
}
