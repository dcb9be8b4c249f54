// Stand-in for Firebase's Cloud Firestore client: what addSnapshotListener returns; remove() stops
// the listener's snapshots.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
