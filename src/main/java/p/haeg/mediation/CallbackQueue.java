/*
 * An ordered list of pending items in which every method locks the queue, so adds from several
 * threads keep their arrival order.
 */
package p.haeg.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks or requests waiting for one event, run (or sent) in the order they were added.
 */
public class CallbackQueue<T> {

    private final List<T> items = new ArrayList<>();

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized T get(int index) {
        return items.get(index);
    }

    public synchronized void clear() {
        items.clear();
    }
}
