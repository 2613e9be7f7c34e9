// Stand-in for the Yandex Mobile Ads SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
