package p.haeg.mediation;

/**
 * Builds the adapter for one interstitial from the given network parameters.
 */
public interface InterstitialFactory {
    /**
     * Each call builds and returns a new adapter for the given parameters.
     */
    AdNetworkAdapter create( AdNetworkParams InterstitialParams);
}
