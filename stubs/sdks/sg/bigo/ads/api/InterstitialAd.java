// Stand-in for the Bigo Ads SDK interstitial (not the real SDK): only the members this project uses; holds state plainly.
package sg.bigo.ads.api;

public class InterstitialAd implements Ad {
    // What the SDK keeps of the served ad, as the library finds it by reflection: the creative id
    // and the ad markup (VAST XML or HTML). Set by whoever drives the ad.
    private String creativeId;
    private String adMarkup;

    public InterstitialAd() {
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
    }
}
