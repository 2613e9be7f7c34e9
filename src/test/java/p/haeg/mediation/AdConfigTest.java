/*
 * Unit tests of AdConfig's rule matching. Each case loads a block list into the global block-list
 * config, runs parseRules on an ad JSON, and inspects the returned set of AdBlockRule objects. The
 * block list maps domains, click domains, bidders and creative ids to actions. The tests check
 * which parts of the ad trigger which reason and action, and that an empty list matches nothing.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibefen.sdk.engine.AdBlockReason;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule engine as the handlers call it: parseRules on the ad's JSON, parseRule on one URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * One entry per list: a blocked domain, a reported click domain, a blocked bidder and a
     * reported creative id, all under version t-1.
     */
    private static final String BLOCK_LIST = "{\"b_ver\":\"t-1\","
            + "\"domains\":{\"blocked-ads.example\":\"block\"},"
            + "\"clkDomains\":{\"reported-clicks.example\":\"report\"},"
            + "\"bidders\":{\"bad-bidder\":\"block\"},"
            + "\"cids\":{\"cr-42\":\"report\"}}";

    private static Set<AdBlockRule> rules(String blockList, String adJson) throws Exception {
        // The block list is global state, so every test loads its own list before parsing.
        AdSdkManager.getBlockListConfig().applyData(blockList);
        return new AdConfig().parseRules(new JSONObject(adJson));
    }

    @Test
    public void blocksAListedDomainInTheCreative() throws Exception {
        Set<AdBlockRule> found = rules(BLOCK_LIST, "{\"html\":\"<img src='https://cdn.blocked-ads.example/a.png'>\"}");
        assertEquals(1, found.size());
        AdBlockRule rule = found.iterator().next();
        assertEquals(AdBlockRule.Action.BLOCK_AND_SEND, rule.getAction(false));
        assertEquals(AdBlockReason.DOMAIN, rule.getReason());
        // The rule keeps the full URL found in the creative, not just the host, and a subdomain of
        // the listed domain still matches.
        assertEquals("https://cdn.blocked-ads.example/a.png", rule.getCreativeUrl());
        assertEquals("t-1", rule.blockListVersion);
    }

    @Test
    public void reportsAListedClickDomainBidderAndCreativeId() throws Exception {
        Set<AdBlockRule> found = rules(BLOCK_LIST, "{\"vast\":\"<VAST><ClickThrough><![CDATA[https://reported-clicks.example/c]]></ClickThrough></VAST>\","
                + "\"seat\":\"bad-bidder\",\"crid\":\"cr-42\"}");
        // Three rules, one for each listed key found: the click-through URL inside CDATA, the seat
        // and the crid. The set's order is not relied on, so each rule is checked by its reason.
        assertEquals(3, found.size());
        for (AdBlockRule rule : found) {
            // A bidder listed as block gives BLOCK_AND_SEND, while the two report entries give
            // REPORT_AND_SEND.
            switch (rule.getReason()) {
                case CLICK_DOMAIN:
                    assertEquals(AdBlockRule.Action.REPORT_AND_SEND, rule.getAction(false));
                    assertEquals(Integer.valueOf(1), rule.redirectType);
                    break;
                case BIDDER:
                    assertEquals(AdBlockRule.Action.BLOCK_AND_SEND, rule.getAction(false));
                    assertEquals("bad-bidder", rule.getBidderDomain());
                    break;
                default:
                    assertEquals(AdBlockReason.CREATIVE_ID, rule.getReason());
                    assertEquals(AdBlockRule.Action.REPORT_AND_SEND, rule.getAction(false));
                    assertEquals("cr-42", rule.creativeId);
            }
        }
    }

    @Test
    public void leavesACleanAdAlone() throws Exception {
        // The click domain appears only as link text, not inside a URL, so nothing matches.
        // parseRule on an unlisted URL returns a rule whose action is NONE rather than null.
        assertTrue(rules(BLOCK_LIST, "{\"html\":\"<a href='https://shop.example/'>reported-clicks.example</a>\"}").isEmpty());
        assertEquals(AdBlockRule.Action.NONE, new AdConfig().parseRule("https://shop.example/landing").getAction(false));
    }

    @Test
    public void matchesNothingWithAnEmptyBlockList() throws Exception {
        // Loading {} after the full list makes the blocked domain stop matching, so applyData
        // replaces the earlier data rather than merging with it.
        assertTrue(rules("{}", "{\"html\":\"<img src='https://cdn.blocked-ads.example/a.png'>\"}").isEmpty());
    }
}
