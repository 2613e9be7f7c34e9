// Stand-in for the Prebid Mobile SDK class (not the real SDK): only the members this project uses; holds state plainly.
package org.prebid.mobile.configuration;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdUnitConfiguration {
    private Set<Integer> sizes = new LinkedHashSet<>();

    public AdUnitConfiguration() {
    }

    public Set<Integer> getSizes() {
        return sizes;
    }

    public void setSizes(Set<Integer> sizes) {
        this.sizes = sizes;
    }
}
