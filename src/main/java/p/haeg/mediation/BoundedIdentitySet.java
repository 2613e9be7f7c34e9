/*
 * Keeps a size-capped set of keys. A concurrent map answers membership through equals and
 * hashCode, and a queue records first-insertion order so the oldest key is dropped once the cap is
 * passed.
 */
package p.haeg.mediation;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BoundedIdentitySet<K> {
    public final int maxSize;
    public final ConcurrentHashMap<K, String> valueMap;
    public final ConcurrentLinkedQueue<K> keyQueue;

    public BoundedIdentitySet(int maxSize) {
        this.maxSize = maxSize;
        this.valueMap = new ConcurrentHashMap<>();
        this.keyQueue = new ConcurrentLinkedQueue<>();
    }

    public void clear() {
        valueMap.clear();
        keyQueue.clear();
    }

    public void add(K key) {
        if (key == null) {
            return;
        }
        try {
            // put returns null only for a new key, so a repeated key is not queued twice and keeps
            // its original age.
            if (valueMap.put(key, "") == null) {
                keyQueue.add(key);
            }
            evictOldest();
        } catch (Exception ignored) {

        }
    }

    public void putAll(K[] keys) {
        if (keys != null) {
            if (keys.length < 1) {
                return;
            }
            for (K key: keys) {
                add(key);
            }
        }
        
    }

    /**
     * Drops at most one key per call: with maxSize 2, adding a, b and c grows the map to 3, then a
     * is polled and removed, leaving b and c.
     */
    public final void evictOldest() {
        if (valueMap.size() > maxSize) {
            K oldestKey = keyQueue.poll();
            if (oldestKey != null) {
                valueMap.remove(oldestKey);
            }
        }
    }

    public boolean contains(K o) {
        if (o == null)
            return false;
        return valueMap.containsKey(o);
    }

    public void remove(K key) {
        if (key == null) {
            return;
        }
        try {
            valueMap.remove(key);
            keyQueue.remove(key);
        } catch (Exception ignored) {

        }
    }
}
