// Stand-in for the Meta Audience Network SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
