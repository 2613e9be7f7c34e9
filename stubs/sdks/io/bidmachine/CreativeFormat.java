// Stand-in for the BidMachine SDK enum (not the real SDK): only the members this project uses; holds state plainly.
package io.bidmachine;

public enum CreativeFormat {
    Video
}
