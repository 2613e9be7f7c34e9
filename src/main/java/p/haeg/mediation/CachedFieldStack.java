/*
 * A Stack of reflection field steps whose pop tolerates an empty stack and whose slice copies a
 * range out into a new stack. Because Stack is a Vector, index 0 is the bottom, the root step.
 */
package p.haeg.mediation;

import java.util.Collection;
import java.util.Stack;

/**
 * The field path of a reflection search, root first. Gson stores and reads it as a list.
 */
public class CachedFieldStack<T> extends Stack<T> {

    public CachedFieldStack() {
    }

    public CachedFieldStack(Collection<? extends T> items) {
        if (items != null) {
            addAll(items);
        }
    }

    /**
     * Returns null on an empty stack instead of throwing, since a failed search pops once more
     * than it pushed.
     */
    @Override
    public synchronized T pop() {
        if (isEmpty()) {
            return null;
        }
        return super.pop();
    }

    /**
     * A new stack with the steps from index from (inclusive) to to (exclusive).
     */
    public synchronized CachedFieldStack<T> slice(int from, int to) {
        // For example slice(1, 3) on [a, b, c, d] gives [b, c], and out-of-range bounds throw as
        // subList does.
        return new CachedFieldStack<>(subList(from, to));
    }
}
