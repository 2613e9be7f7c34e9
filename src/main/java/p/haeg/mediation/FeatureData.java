/*
 * Holds one ad's load timestamp. The field is volatile, so a value set on one thread is seen on
 * others, and release puts back the -1 default.
 */
package p.haeg.mediation;

/**
 * What the features learned about one ad before it was displayed, handed on with
 * ON_FEATURE_DATA_PREPARED. A load time of -1 means no load was seen.
 */
public class FeatureData {

    private volatile long loadedTs = -1L;

    public long getLoadedTs() {
        return loadedTs;
    }

    public void setLoadTimestamp(long loadedTs) {
        this.loadedTs = loadedTs;
    }

    public void release() {
        loadedTs = -1L;
    }
}
