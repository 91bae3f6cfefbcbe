// Stand-in for the Firebase Realtime Database (not served here): told of a location's value and of each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
