/*
 * Immutable holder that pairs an ad's JSON converter with the adapter that loads it, readable both
 * as public final fields and through getters.
 */
package p.haeg.mediation;

public class AdInfoPair {
    public final AdJsonConverter adInfo;
    public final AdAdapter2 loader;

    public AdInfoPair(AdJsonConverter adInfo, AdAdapter2 loader) {
        this.adInfo = adInfo;
        this.loader = loader;
    }

    public AdJsonConverter getAdInfo() {
        return adInfo;
    }

    public AdAdapter2 getLoader() {
        return loader;
    }
}
