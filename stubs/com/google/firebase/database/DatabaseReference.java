// Stand-in for the Firebase Realtime Database (not served here): a location in the JSON tree.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /**
     * Returns nothing here, unlike Firebase, whose setValue returns a Task.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }
}
