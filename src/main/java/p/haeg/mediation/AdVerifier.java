package p.haeg.mediation;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;

import java.util.Map;

/**
 * Verifies ads and reports their verification status.
 */
public interface AdVerifier extends AdAnalyzer, AdController3 {

    /**
     * Verifies an ad and reports the result to the given listener.
     */
    void verifyAdAsync(Object adObject, String adMarkup, AdSdk adSdk, String placementId, String extractedUrl, String baseUrl, String impressionUrl, Map<String, Object> extras, AdQualityListener listener);

    /**
     * Verifies an ad and returns its verification status.
     *
     * @return The verification status of the ad.
     */
    VerificationStatus verifyAd(Object adObject, String adMarkup, AdSdk adSdk, String placementId, String extractedUrl, String baseUrl, String impressionUrl, Map<String, Object> extras, AdVerificationListener listener);
}
