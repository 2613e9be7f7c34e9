// Stand-in for the InMobi SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public InMobiAdRequestStatus() {
    }
}
