/*
 * Carries one value of any type from reader to renderer; the value is set once and may be null.
 */
package p.haeg.mediation;

/**
 * A piece of data the verification bridge read from the ad, handed to the renderer.
 */
public final class DataLoadedEvent<T> {

    private final T value;

    public DataLoadedEvent(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
