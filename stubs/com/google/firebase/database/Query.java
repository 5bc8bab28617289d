// Stand-in for Firebase's com.google.firebase.database.Query (Firebase's Android SDK is not served by
// any registry reached here): an ordered, filtered view of the children at a location of the
// in-memory tree, with Firebase's ordering: by key (32-bit integer keys first, numerically, then
// strings) or by a child's value (missing, false, true, numbers, strings, maps; ties by key).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    final List<String> path;
    final String orderBy;      // child path, or null for key order
    final Object start, end;   // Double or String bounds, null when open
    final int limit;           // limitToLast, 0 for none

    Query(List<String> path, String orderBy, Object start, Object end, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        // A second orderBy call replaces the first here; Firebase throws IllegalArgumentException.
        return new Query(path, child, start, end, limit);
    }

    public Query startAt(double value) {
        // Calling startAt again replaces the bound here; Firebase throws IllegalArgumentException.
        return new Query(path, orderBy, value, end, limit);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy, value, end, limit);
    }

    public Query endAt(double value) {
        return new Query(path, orderBy, start, value, limit);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, start, value, limit);
    }

    public Query equalTo(double value) {
        return new Query(path, orderBy, value, value, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, value, limit);
    }

    public Query limitToLast(int limit) {
        // Zero or a negative limit means no limit here; Firebase throws IllegalArgumentException.
        return new Query(path, orderBy, start, end, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, null, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, null, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // The data the query covers now: the node itself, or for an ordered or filtered query the
    // children inside its window (null when there are none).
    @SuppressWarnings("unchecked")
    Object result() {
        Object node = FirebaseDatabase.read(path);
        if (orderBy == null && start == null && end == null && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        Map<String, Object> map = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>();
        for (String k : sortedKeys(map, orderBy)) {
            if (start != null && position(k, map.get(k), start) < 0) continue;
            if (end != null && position(k, map.get(k), end) > 0) continue;
            keys.add(k);
        }
        if (limit > 0 && keys.size() > limit) keys = keys.subList(keys.size() - limit, keys.size());
        TreeMap<String, Object> window = new TreeMap<>(KEY_ORDER);
        for (String k : keys) window.put(k, map.get(k));
        return window.isEmpty() ? null : window;
    }

    // Compares a child with a start/end bound in this query's order.
    private int position(String key, Object node, Object bound) {
        if (orderBy == null) return KEY_ORDER.compare(key, String.valueOf(bound));
        return compareValues(childValue(node, orderBy), bound);
    }

    // Tells a child listener what differs between the result it last had and the current one.
    void fireChildEvents(ChildEventListener l, Object before, Object now) {
        Map<String, Object> old = children(before), cur = children(now);
        List<String> oldKeys = sortedKeys(old, orderBy), curKeys = sortedKeys(cur, orderBy);
        for (String k : oldKeys) {
            if (!cur.containsKey(k)) l.onChildRemoved(new DataSnapshot(k, old.get(k), null));
        }
        for (int i = 0; i < curKeys.size(); i++) {
            String k = curKeys.get(i);
            if (!old.containsKey(k)) l.onChildAdded(new DataSnapshot(k, cur.get(k), null), i == 0 ? null : curKeys.get(i - 1));
        }
        // A changed child has moved when its order value changed and so did its predecessor among
        // the children kept.
        List<String> keptOld = new ArrayList<>(oldKeys);
        keptOld.retainAll(cur.keySet());
        List<String> keptNew = new ArrayList<>(curKeys);
        keptNew.retainAll(old.keySet());
        // Moves and changes alternate per child here; Firebase sends all moves, then all changes.
        for (int i = 0; i < curKeys.size(); i++) {
            String k = curKeys.get(i);
            if (!old.containsKey(k) || old.get(k).equals(cur.get(k))) continue;
            DataSnapshot snapshot = new DataSnapshot(k, cur.get(k), null);
            String prev = i == 0 ? null : curKeys.get(i - 1);
            int o = keptOld.indexOf(k), n = keptNew.indexOf(k);
            if (orderBy != null && !Objects.equals(childValue(old.get(k), orderBy), childValue(cur.get(k), orderBy))
                    && !Objects.equals(o == 0 ? null : keptOld.get(o - 1), n == 0 ? null : keptNew.get(n - 1))) {
                l.onChildMoved(snapshot, prev);
            }
            l.onChildChanged(snapshot, prev);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
    }

    // The keys of a key-ordered map, in key order or by the value of the child orderBy.
    static List<String> sortedKeys(final Map<String, Object> map, final String orderBy) {
        List<String> keys = new ArrayList<>(map.keySet());
        if (orderBy != null) {
            Collections.sort(keys, new Comparator<String>() {   // stable: ties stay in key order
                @Override
                public int compare(String a, String b) {
                    return compareValues(childValue(map.get(a), orderBy), childValue(map.get(b), orderBy));
                }
            });
        }
        return keys;
    }

    private static Object childValue(Object node, String childPath) {
        for (String segment : childPath.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static Integer asInt(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})") || s.equals("-0")) return null;
        long v = Long.parseLong(s);
        return v == (int) v ? (int) v : null;
    }
}
