// Stand-in for Firebase's Cloud Firestore client: receives a document's snapshots.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
