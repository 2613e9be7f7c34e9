/*
 * Callbacks for ad verification, keyed by the mediator's ad object so that one implementation can
 * follow many ads. The start and not-verified calls carry the network's id and name; the
 * not-verified call also carries a reason and a timestamp. A quality call carries the verdict as
 * an AdResult.
 */
package p.haeg.mediation;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * The deprecated verifyAd path's listener: told when verification starts, when an ad cannot be
 * verified and of each verdict, which it passes to the app's AdQualityListener for that ad.
 */
public interface AdVerificationListener {

    void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int adNetworkId, String adNetworkName, long timestamp);

    void onVerificationStarted(Object ad, AdFormat adFormat, int adNetworkId, String adNetworkName);

    void onAdQualityChanged(Object ad, AdFormat adFormat, AdResult adResult);

    void setAdQualityListener(Object ad, AdQualityListener listener);

    void clear();
}
