/*
 * Builds an interstitial handler by first parsing the ad's data, then choosing the handler class
 * from the parsed format type.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/** Creates the Chartboost interstitial adapter that matches the type of the ad's data. */
public class VideoPlayerFactory implements AdFactory {

    @Override
    public AdNetworkHandler create(AdNetworkParams adParams) {
        RewardedConfigBase adSpec = (RewardedConfigBase) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
        AdDataExtractor markupParser;
        // True reads the mediated ad view; false parses the loaded ad using the interstitial
        // configuration.
        if (adParams.getAdFlag()) {
            markupParser = new BigoBiddingData();
            ((BigoBiddingData) markupParser).loadFromAdView(new WeakReference<>(adParams.getMediatedAd()));
        } else {
            markupParser = new AdMarkupParser(adSpec);
            ((AdMarkupParser) markupParser).extractCreativeId(new WeakReference<>(adParams.getLoadedAd()));
        }
        // Set before any handler is built, so each handler gets params that already hold the
        // extractor.
        adParams.setAdController((markupParser));

        // JSON and VAST get dedicated handlers; every other type gets the default one.
        switch (markupParser.getAdFormatType()) {
            case JSON:
                return new ChartboostInterstitialAdapter(adParams);
            case VAST:
                return new ChartboostInterstitialVast(adParams);
            default:
                return new ChartboostInterstitialDefault(adParams);
        }
    }

}
