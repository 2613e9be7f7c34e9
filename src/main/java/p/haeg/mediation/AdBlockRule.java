/*
 * Carries one block-list verdict from AdConfig's matcher to its callers. The constructor fixes the
 * action, the reason, the matched URL, the description and the bidder. AdConfig.add fills
 * creativeId, responseType, redirectType and blockListVersion afterwards, so those fields are
 * mutable and stay null until then. getAction lets a report-only setting weaken a block without
 * changing the stored action.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdBlockReason;

/**
 * One verdict of the block list on one ad: what matched (a domain, a click domain, a bidder or a
 * creative id), where it matched, and whether the entry asks to block or only to report.
 */
public class AdBlockRule {

    /**
     * What the block list entry asks for; NONE when nothing matched.
     */
    public enum Action {
        NONE,
        REPORT_AND_SEND,
        BLOCK_AND_SEND
    }

    public final Action action;
    public final AdBlockReason reason;
    public final String creativeUrl;
    public final String creativeDescription;
    public final String bidderDomain;
    /**
     * Set by AdConfig.add. For a creative-id rule it is the matched id; for bidder and domain
     * rules it is the first id collected from the ad, or null.
     */
    public String creativeId;
    /**
     * The markup kind (an AdDataType name) the match was found in.
     */
    public String responseType;
    /**
     * 1 when the match was found in a click (redirect) URL, 0 when in the creative itself.
     */
    public Integer redirectType;
    /**
     * Copied from BlockListConfig.getBlObjectVersion when the rule is matched.
     */
    public String blockListVersion;

    /**
     * No equals or hashCode is defined, so a set of rules keeps every instance, even two with
     * equal fields.
     */
    public AdBlockRule(Action action, AdBlockReason reason, String creativeUrl, String creativeDescription, String bidderDomain) {
        this.action = action;
        this.reason = reason;
        this.creativeUrl = creativeUrl;
        this.creativeDescription = creativeDescription;
        this.bidderDomain = bidderDomain;
    }

    /**
     * The rule of an ad that matched nothing.
     */
    public static AdBlockRule none() {
        return new AdBlockRule(Action.NONE, AdBlockReason.UNKNOWN, null, null, null);
    }

    /**
     * With reportOnly a block is downgraded to a report.
     */
    public Action getAction(Boolean reportOnly) {
        // A null reportOnly counts as false. REPORT_AND_SEND and NONE come back unchanged; for
        // example, BLOCK_AND_SEND with true gives REPORT_AND_SEND.
        if (action == Action.BLOCK_AND_SEND && Boolean.TRUE.equals(reportOnly)) {
            return Action.REPORT_AND_SEND;
        }
        return action;
    }

    public AdBlockReason getReason() {
        return reason;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getCreativeDescription() {
        return creativeDescription;
    }

    public String getBidderDomain() {
        return bidderDomain;
    }

    @Override
    public String toString() {
        return "AdBlockRule{" + action + ", " + reason + ", " + creativeDescription + "}";
    }
}
