/*
 * Lets a verdict read an extractor's data through one type, where T is the data's type.
 */
package p.haeg.mediation;

/**
 * Holds what an extractor read from a loaded ad: the ad data that the verdict checks.
 */
public interface AdDataHolder<T> {
    T getData();

    /**
     * The id of the ad's session at its network, for the holders that can read one.
     */
    default String getAdSessionId() {
        return null;
    }
}
