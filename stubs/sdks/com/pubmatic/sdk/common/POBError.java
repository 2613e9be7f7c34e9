// Stand-in for the PubMatic OpenWrap SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.pubmatic.sdk.common;

public class POBError {
    public POBError() {
    }
}
