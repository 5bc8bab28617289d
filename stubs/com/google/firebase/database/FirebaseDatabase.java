// Stand-in for Firebase's com.google.firebase.database.FirebaseDatabase (Firebase's Android SDK is
// not served by any registry reached here): one in-memory tree for the whole process. Writes change
// the tree at once and schedule one dispatch on the main looper, which gives each listener what
// changed since its last delivery (in the order the listeners were added), then completes the
// writes' tasks.
// Test hook: FirebaseDatabase.reset() empties the tree and drops all listeners and the pending dispatch.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // Nodes are String, Boolean, Long, Double or a TreeMap in key order. A write copies the maps on
    // its path instead of changing them, so data handed out in a snapshot never changes later.
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final List<TaskCompletionSource<Void>> writes = new ArrayList<>();
    private static boolean scheduled;
    private static int generation;

    private static class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public static void reset() {
        root = null;
        registrations.clear();
        writes.clear();
        scheduled = false;
        generation++;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    static Object read(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    static Task<Void> write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value, System.currentTimeMillis()));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        writes.add(source);
        schedule();
        return source.getTask();
    }

    static void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        registrations.add(new Registration(query, value, child, once));
        schedule();
    }

    // Drops the listener's registrations at the query's location; it gets nothing more.
    static void unlisten(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.value == listener || r.child == listener) && r.query.path.equals(query.path)) it.remove();
        }
    }

    // Returns the node with value put at path; empty maps are pruned (null means no node).
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(Query.KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        String key = path.get(i);
        Object child = put(copy.get(key), path, i + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    private static Object normalize(Object v, long now) {
        // A whole Double stays Double here; Firebase reads it back as a Long.
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> out = new TreeMap<>(Query.KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue(), now);
                // Keys inside a value are not checked here; Firebase throws DatabaseException for
                // '.', '#', '$', '[' or ']'.
                if (child != null) out.put(String.valueOf(e.getKey()), child);
            }
            return out.isEmpty() ? null : out;
        }
        throw new DatabaseException("Cannot store a value of type " + v.getClass().getName());
    }

    private static void schedule() {
        if (scheduled) return;
        scheduled = true;
        final int gen = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) dispatch();
            }
        });
    }

    private static void dispatch() {
        scheduled = false;
        List<TaskCompletionSource<Void>> done = new ArrayList<>(writes);
        writes.clear();
        for (Registration r : new ArrayList<>(registrations)) {
            if (!registrations.contains(r)) continue;   // removed by an earlier callback
            Object now = r.query.result();
            if (r.delivered && Objects.equals(r.last, now)) continue;
            Object before = r.last;
            r.delivered = true;
            r.last = now;
            if (r.once) registrations.remove(r);
            if (r.value != null) r.value.onDataChange(new DataSnapshot(r.query.key(), now, r.query.orderBy));
            else r.query.fireChildEvents(r.child, before, now);
        }
        for (TaskCompletionSource<Void> source : done) source.setResult(null);
    }
}
