/*
 * Extracts and caches a Unity banner's creative id and tag through reflection lookups configured
 * by UnityConfig. resolveAd finds a WebView inside the ad object, reads the raw id from it by key,
 * then cuts the parsed id out with the config's cid regex. resolveTag reads the tag from the given
 * object and strips the tag regex from it. reset clears both ids but leaves the tag cached.
 * reloadConfig swaps in the current Unity banner config from AdConfigManager.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityBannerIdResolver implements AdDataHolder<Object> {

	public final AdSdk adSdk;
	public String adId = null;
	public String parsedId = null;
	public UnityConfig config;
	public String tag = null;

	public UnityBannerIdResolver(UnityConfig unityConfig, AdSdk adSdk) {
		this.config = unityConfig;
		this.adSdk = adSdk;
	}

	@Override
	public Object getData() {
		return null;
	}

	public String resolveTag(Object gameName) {
		// A non-empty cached tag is returned without a new lookup.
		if (!TextUtils.isEmpty(tag)) {
			return tag;
		}
		ReflectionResult2<String> tagResult = AdDataFactory.findByKey(ReflectionId.UNITY_BANNER_TAG, gameName, config.getTagConfig().getKey(), false, config.getTagConfig().getMl(), config.getTagConfig().getActualMd(adSdk, AdFormat.BANNER));
		if (tagResult == null) {
			return null;
		}
		// Only the first match of the tag regex is removed.
		tag = tagResult.getValue().replaceFirst(config.getTagConfig().getReg(), "");
		return tag;
	}

	public HeaderBiddingProperties getHeaderBiddingProperties() {
		return null;
	}

	public void resolveAd(WeakReference<Object> adObject) {
		// The lookups run only while no raw id is held. A failed lookup leaves adId null, so the
		// next call tries again, and parsedId stays null too.
		if (adId == null) {
			ReflectionId reflectionId = ReflectionId.UNITY_BANNER_CID;
			Object currentContext = ReflectionUtils3.resolve(WebView.class, adObject.get(), config.getDetailsConfig().getActualMd(adSdk, AdFormat.BANNER));
			ReflectionResult2<String> cidResult = AdDataFactory.findByKey(reflectionId, currentContext, config.getCidConfig().getKey(), false, config.getCidConfig().getMl(), config.getCidConfig().getActualMd(adSdk, AdFormat.BANNER));
			adId = cidResult != null ? cidResult.getValue() : null;
		}
		if (parsedId == null) {
			parsedId = extractWithRegex(adId);
		}
	}

	public void reloadConfig() {
		loadConfig();
	} 

	public String getParsedId() {
		return parsedId;
	}

	public void reset() {
		// The tag is not cleared here.
		adId = null;
		parsedId = null;
	}

	public final void loadConfig() {
		this.config = (UnityConfig) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
	}

	public final String extractWithRegex(String input) {
		if (input == null) {
			return null;
		}
		String reg = config.getCidConfig().getReg();
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(input);
		// Only the first match is used, split at its first '='. For a match "cid=ab=1", split with
		// limit 2 gives ["cid", "ab=1"] and returns "ab=1".
		if (matcher.find()) {
			String extractedString = matcher.group(0);
			if (extractedString != null) {
				String[] parts = extractedString.split("=", 2);
				return parts[1];
			}
		}

		return null;
	}

}
