// Stand-in for Firebase's Cloud Firestore client: the error a snapshot listener may be handed.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
