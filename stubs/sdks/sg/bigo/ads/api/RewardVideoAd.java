// Stand-in for the Bigo Ads SDK interface (not the real SDK): only the members this project uses; holds state plainly.
package sg.bigo.ads.api;

public interface RewardVideoAd {
}
