// Stand-in for the BidMachine SDK class (not the real SDK): only the members this project uses; holds state plainly.
package io.bidmachine;

public final class BidMachine {
    public static final String VERSION = "0.0.0-stand-in";

    private BidMachine() {
    }
}
