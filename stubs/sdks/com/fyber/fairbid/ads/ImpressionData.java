// Stand-in for the Fyber (DT Exchange) SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.fyber.fairbid.ads;

public interface ImpressionData {
}
