// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk;

public class AbstractAdapter {
    public AbstractAdapter() {
    }
}
