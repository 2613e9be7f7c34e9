// Stand-in for the AdColony SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.adcolony.sdk;

public class AdColonyZone {
    public AdColonyZone() {
    }
}
