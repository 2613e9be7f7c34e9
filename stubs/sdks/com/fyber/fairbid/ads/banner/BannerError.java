// Stand-in for the Fyber (DT Exchange) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.fyber.fairbid.ads.banner;

public class BannerError {
    public BannerError() {
    }
}
