/*
 * Holds static, stateless conversions in both directions between the analyzeAd result type and the
 * verifyAd status and reason types. The mappings are not exact inverses. Several analysis results
 * fold into one reason, and mapping a reason back picks a single result, so a round trip can
 * change the value.
 */
package p.haeg.mediation;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

/**
 * Translates between the analysis results of analyzeAd and the statuses and reasons of the
 * deprecated verifyAd path.
 */
public final class AnalysisResultMapper {

    private AnalysisResultMapper() {
    }

    /**
     * A null result maps to AD_VALIDATED_ON_DISPLAY, as does any result not listed. For example,
     * INVALID_AD_OBJECT becomes AD_NETWORK_NOT_SUPPORTED, and toAnalysisResult maps that back to
     * UNSUPPORTED_AD_NETWORK.
     */
    public static DirectMediationAdNotVerifyReason toNotVerifiedReason(AdAnalysisResult result) {
        if (result == null) {
            return DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY;
        }
        switch (result) {
            case VERSION_MISMATCH:
                return DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH;
            case UNSUPPORTED_AD_NETWORK:
            case MISSING_AD_NETWORK_UNIT_ID:
            case INVALID_AD_OBJECT:
                return DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED;
            default:
                return DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY;
        }
    }

    /**
     * Unlike the mapping above, this one has no null branch: a Java switch on a null enum throws
     * NullPointerException. Every reason other than the two listed yields AD_VALIDATED_ON_DISPLAY.
     */
    public static AdAnalysisResult toAnalysisResult(DirectMediationAdNotVerifyReason reason) {
        switch (reason) {
            case ADAPTER_VERSION_MISMATCH:
                return AdAnalysisResult.VERSION_MISMATCH;
            case AD_NETWORK_NOT_SUPPORTED:
                return AdAnalysisResult.UNSUPPORTED_AD_NETWORK;
            default:
                return AdAnalysisResult.AD_VALIDATED_ON_DISPLAY;
        }
    }

    /**
     * No result yet means the adapter is analysing: the caller should wait. Any result (a
     * failure, a verdict, or a check left to the display) means it need not.
     */
    public static VerificationStatus toVerificationStatus(AdAnalysisResult result) {
        return result == null ? VerificationStatus.WAIT_FOR_DIAGNOSING : VerificationStatus.DO_NOT_WAIT;
    }

    /**
     * An adapter that diagnoses at load gives no result yet; one that does not checks the ad once
     * it is displayed.
     */
    public static AdAnalysisResult toAnalysisResult(VerificationStatus status) {
        return status == VerificationStatus.WAIT_FOR_DIAGNOSING ? null : AdAnalysisResult.AD_VALIDATED_ON_DISPLAY;
    }

    /**
     * A null state throws here as well. Every state other than BLOCKED and REPORTED, UNKNOWN
     * included, comes back as VERIFIED.
     */
    public static AdAnalysisResult toAnalysisResult(AdStateResult state) {
        switch (state) {
            case BLOCKED:
                return AdAnalysisResult.BLOCKED;
            case REPORTED:
                return AdAnalysisResult.REPORTED;
            default:
                return AdAnalysisResult.VERIFIED;
        }
    }
}
