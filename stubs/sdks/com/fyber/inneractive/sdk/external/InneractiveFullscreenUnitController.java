// Stand-in for the Fyber (DT Exchange) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenUnitController {
    private String adContent;

    public InneractiveFullscreenUnitController() {
    }

    /** The loaded ad's response (its VAST), as the SDK keeps it. */
    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }
}
