// Stand-in for the Firebase Realtime Database (not served here): carries a generic type to DataSnapshot.getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
