/*
 * Wraps a HashSet so that every read and write runs under one lock. The lock is static, so all
 * instances share it, and calls on different sets wait for each other.
 */
package p.haeg.mediation;

import java.util.HashSet;
import java.util.Set;

public class SynchronizedSet<T> {

    public static final Object LOCK = new Object();
    public final HashSet<T> items = new HashSet<>();

    public void clear() {
        synchronized (LOCK) {
            items.clear();
        }
    }

    public void add(T item) {
        synchronized (LOCK) {
            items.add(item);
        }
    }

    public void addAll(Set<T> items) {
        synchronized (LOCK) {
            this.items.addAll(items);
        }
    }

    public Set<T> copy() {
        try {
            synchronized (LOCK) {
                // Returns a shallow clone, so later changes to the set do not show in it. On any
                // failure the error is logged and an empty set is returned.
                return (Set<T>) items.clone();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return new HashSet<>();
    }
    public boolean contains(T item){
        synchronized (LOCK) {
            return this.items.contains(item);
        }
    }
}
