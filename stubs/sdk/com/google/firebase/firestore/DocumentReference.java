// Stand-in for Firebase's Cloud Firestore client: one in-memory document; set() stores its data
// and hands the new snapshot to every snapshot listener until its registration is removed.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final List<EventListener<DocumentSnapshot>> listeners = new ArrayList<>();
    private Map<String, Object> data;

    public Task<Void> set(Map<String, Object> data) {
        this.data = new HashMap<>(data);
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(listeners)) {
            listener.onEvent(new DocumentSnapshot(this.data), null);
        }
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        listeners.add(listener);
        listener.onEvent(new DocumentSnapshot(data), null);
        return () -> listeners.remove(listener);
    }
}
