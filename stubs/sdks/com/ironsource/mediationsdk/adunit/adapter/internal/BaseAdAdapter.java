// Stand-in for the ironSource SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.ironsource.mediationsdk.adunit.adapter.internal;

public class BaseAdAdapter {
    public BaseAdAdapter() {
    }
}
