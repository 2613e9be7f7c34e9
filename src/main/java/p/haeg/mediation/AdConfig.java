/*
 * Turns an ad into an AdContent of hosts, click hosts, bidders and creative ids, and matches that
 * content against the BlockListConfig held by AdSdkManager. The ad can be JSON data, markup, a URL
 * or header-bidding properties. parseRules returns every matching rule, while parseRule and
 * parseClickRule keep only the strongest. Each match reads the block list afresh. Verdicts on
 * strings are cached until clear(), so a cached string keeps its verdict even if the block list
 * changes in between.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdBlockReason;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rule engine: checks what an ad holds against the block list the backend served
 * (AdSdkManager.blockListConfig). An entry of "domains" matches a host anywhere in the creative,
 * an entry of "clkDomains" a host of a click URL, an entry of "bidders" the ad's bidder and an
 * entry of "cids" the ad's creative id. The entry's value, "block" or "report", gives the action.
 */
public class AdConfig {

    public static final String BLOCK = "block";
    public static final String REPORT = "report";

    /**
     * Matches VAST click elements such as ClickThrough, ClickTracking, NonLinearClickThrough or
     * CompanionClickTracking, case-insensitively and across lines. Group 2 is the element body
     * with an optional CDATA wrapper removed, and \1 makes the closing tag carry the same name.
     */
    private static final Pattern CLICK_TAG = Pattern.compile("(?is)<((?:NonLinear|Companion)?Click(?:Through|Tracking))[^>]*>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</\\1>");
    /**
     * Group 1 is an href value in single or double quotes; collectValue treats every such value as
     * a click URL.
     */
    private static final Pattern HREF = Pattern.compile("(?i)href\\s*=\\s*[\"']([^\"']+)[\"']");
    /**
     * The whole string must be dot-separated labels ending in two or more letters, for example
     * ads.example.com. A bare IP address or a single label such as localhost fails.
     */
    private static final Pattern DOMAIN = Pattern.compile("(?i)^(?:[a-z0-9-]+\\.)+[a-z]{2,}$");

    /**
     * Verdicts on single strings (URLs), kept until clear().
     */
    private final Map<String, AdBlockRule> verdicts = new ConcurrentHashMap<>();

    /**
     * Every rule the ad data matches, in block-list order (creative ids, bidders, domains, click
     * domains); empty when nothing matches or the data is null.
     */
    public Set<AdBlockRule> parseRules(JSONObject adData) {
        Set<AdBlockRule> rules = new LinkedHashSet<>();
        if (adData == null) {
            return rules;
        }
        // The content starts as JSON, but collectValue may switch it to VAST or MRAID; each rule
        // records the type in force when it is matched.
        AdContent content = new AdContent(AdDataType.JSON);
        content.collect(null, adData);
        match(content, rules);
        return rules;
    }

    /**
     * The strongest rule (block before report) the object matches, or a rule with the NONE
     * action. A String is read as markup or a URL, a JSONObject as ad data, header-bidding
     * properties by their bidder and creative id; anything else by its text.
     */
    public AdBlockRule parseRule(Object data) {
        if (data instanceof String) {
            String text = (String) data;
            // Only String input is cached, keyed by the full text; all other inputs are matched
            // again on every call.
            AdBlockRule cached = verdicts.get(text);
            if (cached != null) {
                return cached;
            }
            AdContent content = new AdContent(typeOf(text));
            content.collect(null, text);
            AdBlockRule rule = strongest(content);
            // NONE verdicts are cached too, so a clean string that repeats is not scanned again.
            verdicts.put(text, rule);
            return rule;
        }
        AdContent content = new AdContent(AdDataType.JSON);
        if (data instanceof JSONObject || data instanceof JSONArray) {
            content.collect(null, data);
        } else if (data instanceof HeaderBiddingProperties) {
            HeaderBiddingProperties properties = (HeaderBiddingProperties) data;
            // Both names go into the bidder set; addBidder drops null or empty names.
            content.addBidder(properties.getBiddingName());
            content.addBidder(properties.getVendorName());
            content.addCreativeId(properties.getCreativeId());
        } else if (data != null) {
            // Anything else, such as a number or an arbitrary object, is scanned as its
            // String.valueOf text.
            content = new AdContent(AdDataType.UNKNOWN);
            content.collect(null, String.valueOf(data));
        }
        // Null data leaves an empty JSON content, which matches nothing and yields a NONE rule.
        return strongest(content);
    }

    /**
     * The verdict on a URL the ad navigates to: it counts as a click URL, so click domains apply
     * as well as domains.
     */
    public AdBlockRule parseClickRule(String url) {
        AdContent content = new AdContent(AdDataType.UNKNOWN);
        // With click set to true, every host goes into both hosts and clickHosts, so either a
        // domain entry or a click-domain entry can match. This result is not cached.
        content.addUrl(url, true);
        return strongest(content);
    }

    public void clear() {
        verdicts.clear();
    }

    /**
     * The first BLOCK_AND_SEND in match order wins at once; otherwise the first REPORT_AND_SEND
     * wins. For example, [report on bidder, block on domain] gives the domain rule.
     */
    private AdBlockRule strongest(AdContent content) {
        Set<AdBlockRule> rules = new LinkedHashSet<>();
        match(content, rules);
        AdBlockRule found = null;
        for (AdBlockRule rule : rules) {
            if (rule.action == AdBlockRule.Action.BLOCK_AND_SEND) {
                return rule;
            }
            if (found == null && rule.action == AdBlockRule.Action.REPORT_AND_SEND) {
                found = rule;
            }
        }
        return found != null ? found : AdBlockRule.none();
    }

    /**
     * Checks creative ids against the raw "cids" object, bidders against getBidders, then domains
     * and click domains, in that order. That order becomes the order of the set that parseRules
     * returns.
     */
    private void match(AdContent content, Set<AdBlockRule> rules) {
        BlockListConfig blockList = AdSdkManager.getBlockListConfig();
        JSONObject creativeIds = blockList.getJson().optJSONObject("cids");
        String version = blockList.getBlObjectVersion();
        // Rules that do not match on a creative id are tagged with the first collected id, or with
        // null when the ad has none.
        String creativeId = content.creativeIds.isEmpty() ? null : content.creativeIds.iterator().next();
        for (String id : content.creativeIds) {
            AdBlockRule.Action action = actionOf(creativeIds, id);
            if (action != AdBlockRule.Action.NONE) {
                add(rules, new AdBlockRule(action, AdBlockReason.CREATIVE_ID, null, "creative id " + id, null), id, content, 0, version);
            }
        }
        for (String bidder : content.bidders) {
            AdBlockRule.Action action = actionOf(blockList.getBidders(), bidder);
            if (action != AdBlockRule.Action.NONE) {
                add(rules, new AdBlockRule(action, AdBlockReason.BIDDER, null, "bidder " + bidder, bidder), creativeId, content, 0, version);
            }
        }
        matchHosts(blockList.getDomains(), content.hosts, AdBlockReason.DOMAIN, rules, creativeId, content, version);
        matchHosts(blockList.getClickDomainsConfig(), content.clickHosts, AdBlockReason.CLICK_DOMAIN, rules, creativeId, content, version);
    }

    /**
     * Each listed domain with a block or report value yields at most one rule. The rule comes from
     * the first collected host that equals the domain or is a subdomain of it, and it takes the
     * first URL that host was seen in. For example, the entry example.com matches ads.example.com
     * but not badexample.com.
     */
    private void matchHosts(JSONObject entries, Map<String, String> hosts, AdBlockReason reason, Set<AdBlockRule> rules, String creativeId, AdContent content, String version) {
        if (entries == null || entries.length() == 0) {
            return;
        }
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String domain = keys.next();
            AdBlockRule.Action action = actionOf(entries, domain);
            if (action == AdBlockRule.Action.NONE) {
                continue;
            }
            // addHost stores hosts in lowercase, so the entry is lowercased too, which makes the
            // comparison case-insensitive.
            String listed = domain.toLowerCase(Locale.ROOT);
            for (Map.Entry<String, String> host : hosts.entrySet()) {
                if (host.getKey().equals(listed) || host.getKey().endsWith("." + listed)) {
                    String description = (reason == AdBlockReason.CLICK_DOMAIN ? "click domain " : "domain ") + domain;
                    add(rules, new AdBlockRule(action, reason, host.getValue(), description, null), creativeId, content, reason == AdBlockReason.CLICK_DOMAIN ? 1 : 0, version);
                    break;
                }
            }
        }
    }

    /**
     * Fills the fields that AdBlockRule leaves open; responseType is the content's type at the
     * moment of matching.
     */
    private static void add(Set<AdBlockRule> rules, AdBlockRule rule, String creativeId, AdContent content, int redirectType, String version) {
        rule.creativeId = creativeId;
        rule.responseType = content.type.name();
        rule.redirectType = redirectType;
        rule.blockListVersion = version;
        rules.add(rule);
    }

    /**
     * The action an entry's value asks for; a missing entry or another value asks for nothing.
     */
    private static AdBlockRule.Action actionOf(JSONObject entries, String key) {
        // A null entries object or key asks for nothing.
        if (entries == null || key == null) {
            return AdBlockRule.Action.NONE;
        }
        // The exact key is tried first, since optString returns null for a missing key. Only on a
        // miss are all keys scanned, and the first one that is equal ignoring case is taken.
        String value = entries.optString(key, null);
        if (value == null) {
            Iterator<String> keys = entries.keys();
            while (keys.hasNext() && value == null) {
                String listed = keys.next();
                if (listed.equalsIgnoreCase(key)) {
                    value = entries.optString(listed, null);
                }
            }
        }
        // Values also compare ignoring case, so "BLOCK" and "Report" both count.
        if (BLOCK.equalsIgnoreCase(value)) {
            return AdBlockRule.Action.BLOCK_AND_SEND;
        }
        if (REPORT.equalsIgnoreCase(value)) {
            return AdBlockRule.Action.REPORT_AND_SEND;
        }
        return AdBlockRule.Action.NONE;
    }

    /**
     * VAST is checked first, so markup holding both markers counts as VAST; both checks are
     * case-sensitive.
     */
    private static AdDataType typeOf(String text) {
        if (text.contains("<VAST")) {
            return AdDataType.VAST;
        }
        if (text.contains("mraid")) {
            return AdDataType.MRAID;
        }
        return AdDataType.UNKNOWN;
    }

    /**
     * What one ad holds: the hosts in its creative and in its click URLs (each with the first URL
     * it was seen in), its bidders and its creative ids.
     */
    static final class AdContent {
        /**
         * Not final, because collectValue changes it while collecting.
         */
        AdDataType type;
        /**
         * Both maps are keyed by lowercase host and keep the first URL seen for each host, in
         * insertion order.
         */
        final Map<String, String> hosts = new LinkedHashMap<>();
        final Map<String, String> clickHosts = new LinkedHashMap<>();
        final Set<String> bidders = new LinkedHashSet<>();
        final Set<String> creativeIds = new LinkedHashSet<>();

        AdContent(AdDataType type) {
            this.type = type;
        }

        /**
         * Walks JSON recursively. Object members pass their own name as the key, and array items
         * inherit the array's key. Leaf values other than JSON null reach collectValue as text,
         * with the key lowercased; a null key becomes empty.
         */
        void collect(String key, Object value) {
            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    collect(name, json.opt(name));
                }
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    collect(key, array.opt(i));
                }
            } else if (value != null && value != JSONObject.NULL) {
                collectValue(key == null ? "" : key.toLowerCase(Locale.ROOT), String.valueOf(value));
            }
        }

        private void collectValue(String key, String text) {
            // A creative-id key ends the handling of the value, so its value is never scanned for
            // hosts.
            if (key.equals("crid") || key.equals("cid") || key.equals("creativeid") || key.equals("creative_id")) {
                addCreativeId(text);
                return;
            }
            // The value of a bidder or seat key is still scanned for hosts below.
            if (key.contains("bidder") || key.equals("seat")) {
                addBidder(text);
            }
            String trimmed = text.trim();
            // A value that parses as a JSON object, such as an embedded response string, is walked
            // under the same key instead of being scanned as text.
            if (trimmed.startsWith("{")) {
                try {
                    collect(key, new JSONObject(trimmed));
                    return;
                } catch (Exception notJson) {
                    // markup that only starts like JSON
                }
            }
            // VAST overrides MRAID, and MRAID never replaces VAST, so VAST wins whatever order the
            // values come in.
            if (text.contains("<VAST")) {
                type = AdDataType.VAST;
            } else if (type != AdDataType.VAST && text.contains("mraid")) {
                type = AdDataType.MRAID;
            }
            // A key containing "click" or "clk", such as clickurl or clk_url, turns the value's
            // URL hosts into click hosts.
            boolean clickKey = key.contains("click") || key.contains("clk");
            // A value that is only a domain, such as cdn.example.com, counts as a host, with
            // itself as its URL.
            if (DOMAIN.matcher(trimmed).matches()) {
                addHost(trimmed, trimmed, clickKey);
            }
            addUrl(text, clickKey);
            // Hosts in click tags and hrefs are click hosts whatever the key. A host already seen
            // outside a click is still added to clickHosts here.
            Matcher clickTag = CLICK_TAG.matcher(text);
            while (clickTag.find()) {
                addUrl(clickTag.group(2), true);
            }
            Matcher href = HREF.matcher(text);
            while (href.find()) {
                addUrl(href.group(1), true);
            }
        }

        /**
         * Adds the host after every "//" in the text, URLs nested in query strings included, and
         * the hosts of percent-encoded URLs (redirect parameters).
         */
        void addUrl(String text, boolean click) {
            if (text == null) {
                return;
            }
            int from = text.indexOf("//");
            while (from >= 0) {
                int end = from + 2;
                while (end < text.length() && "/?#\\\"'<> \t\r\n&;,)".indexOf(text.charAt(end)) < 0) {
                    end++;
                }
                // the authority may carry user info before an '@' and a port after a ':'
                String host = text.substring(text.lastIndexOf('@', end - 1) >= from ? text.lastIndexOf('@', end - 1) + 1 : from + 2, end);
                if (host.indexOf(':') >= 0) {
                    host = host.substring(0, host.indexOf(':'));
                }
                if (DOMAIN.matcher(host).matches()) {
                    addHost(host, urlAround(text, from), click);
                }
                from = text.indexOf("//", end);
            }
            // Decodes only when an encoded slash is present. The decoded text is walked again with
            // the same click flag, one encoding level per call, and hosts found in both passes are
            // kept once.
            if (text.contains("%2F") || text.contains("%2f")) {
                try {
                    addUrl(URLDecoder.decode(text, "UTF-8"), click);
                } catch (Exception malformed) {
                    // text with a broken escape keeps only the hosts found above
                }
            }
        }

        private static String urlAround(String text, int slashes) {
            int start = slashes;
            while (start > 0 && (Character.isLetter(text.charAt(start - 1)) || text.charAt(start - 1) == ':')) {
                start--;
            }
            int end = slashes + 2;
            while (end < text.length() && " \t\r\n\"'<>\\".indexOf(text.charAt(end)) < 0) {
                end++;
            }
            return text.substring(start, end);
        }

        /**
         * Keeps the first URL for each lowercased host. A host first seen outside a click still
         * enters clickHosts when it is later seen as a click, with that later URL.
         */
        private void addHost(String host, String url, boolean click) {
            if (host == null || host.isEmpty()) {
                return;
            }
            String name = host.toLowerCase(Locale.ROOT);
            if (!hosts.containsKey(name)) {
                hosts.put(name, url);
            }
            if (click && !clickHosts.containsKey(name)) {
                clickHosts.put(name, url);
            }
        }

        void addBidder(String bidder) {
            if (bidder != null && !bidder.isEmpty()) {
                bidders.add(bidder);
            }
        }

        void addCreativeId(String creativeId) {
            if (creativeId != null && !creativeId.isEmpty()) {
                creativeIds.add(creativeId);
            }
        }
    }
}
