package p.haeg.mediation;

/**
 * Holds what an extractor read from a loaded ad: the ad data that the verdict checks.
 */
public interface AdDataHolder<T> {
    T getData();
}
