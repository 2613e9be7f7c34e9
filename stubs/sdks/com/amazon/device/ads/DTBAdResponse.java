// Stand-in for the Amazon APS SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.amazon.device.ads;

public class DTBAdResponse {
    public DTBAdResponse() {
    }
}
