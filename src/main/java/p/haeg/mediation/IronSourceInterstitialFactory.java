/*
 * Builds the IronSource interstitial handler. It picks a creative-data extractor by the params' ad
 * flag, runs extraction on the matching ad object and stores the extractor on the params. It then
 * chooses the adapter class by the extractor's data type, so each adapter receives params that
 * already hold the controller.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceInterstitialFactory implements AdFactory {

    @Override
    public AdNetworkHandler create(AdNetworkParams adNetworkParams) {
        AdDataExtractor adapterController;
        Object dataSource;
        IronSourceInterstitialConfig interstitialConfig = (IronSourceInterstitialConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
        // A set flag reads markup from the mediated ad. Otherwise a bid extractor, using the
        // IronSource interstitial config, reads the loaded ad.
        if (adNetworkParams.getAdFlag()) {
            adapterController = new AdMarkupData(AdFormat.INTERSTITIAL);
            dataSource = adNetworkParams.getMediatedAd();
        } else {
            adapterController = new IronSourceBidExtractor(interstitialConfig, adNetworkParams);
            dataSource = adNetworkParams.getLoadedAd();
        }
        adapterController.extractCreativeId(new WeakReference<>(dataSource));
        adNetworkParams.setAdController(adapterController);

        // Only a JSON type gets the JSON adapter; any other value, including null, gets the markup
        // adapter.
        if (adapterController.getAdFormatType() == AdDataType.JSON) {
            return new IronSourceJsonAdapter(adNetworkParams);
        } else {
            return new IronSourceMarkupAdapter(adNetworkParams);
        }

    }
}
