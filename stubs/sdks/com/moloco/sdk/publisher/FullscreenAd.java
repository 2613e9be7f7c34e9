// Stand-in for the Moloco SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.moloco.sdk.publisher;

public interface FullscreenAd {
}
