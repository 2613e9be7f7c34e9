/*
 * Has no setter or constructor, so adapters is filled only by Gson reflection, and a section
 * without an "adapters" array leaves it null.
 */
package p.haeg.mediation;

import java.util.List;

/**
 * The "prebid" section of a network config, read with Gson: the names of the mediation adapters
 * whose ads are rendered by the bidder.
 */
public class AdParams {

    private List<String> adapters;

    /**
     * Null when the section lists no adapters.
     */
    public List<String> getAdapterNames() {
        return adapters;
    }
}
