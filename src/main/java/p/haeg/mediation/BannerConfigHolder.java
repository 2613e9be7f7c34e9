/*
 * Parses the "banner" section of a config JSON into typed ad-network detail objects with Gson,
 * once, from the constructor. Each parse method reads one sub-object of bannerJson, named "wv",
 * "tag", "html", "max_adview" or "prebid", and stores the result in a field that a getter returns.
 * A missing sub-object gives a default-constructed details object, except for prebid, whose field
 * stays null.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class BannerConfigHolder
{

	public final Gson gson;
	public JSONObject bannerJson = new JSONObject( );
	public RefGenericConfigAdNetworksDetails webViewConfig;
	public RefJsonConfigAdNetworksDetails tagConfig;
	public RefStringConfigAdNetworksDetails htmlConfig;
	public RefGenericConfigAdNetworksDetails maxAdViewConfig;
	public AdNetworkConfig prebidConfig;

	public BannerConfigHolder( JSONObject configJson ) {
		gson = new GsonBuilder( ).create( );
		if ( configJson != null ) {
			// A null config, or one without "banner", keeps the empty default object, so every
			// parser falls back to its default.
			if ( configJson.has( "banner" ) ) {
				bannerJson = configJson.optJSONObject( "banner" );
			}
		}
		parseAll( );
	}

	public RefStringConfigAdNetworksDetails getHtmlConfig( ) {
		return htmlConfig;
	}

	public RefPlayerConfigBase getPlayerConfig( AdDataType adResponseType, PlayerConfigOwner playerConfigOwner ) {
		// Always null, whatever the arguments.
		return null;
	}

	public RefGenericConfigAdNetworksDetails getMaxAdViewConfig( ) {
		return maxAdViewConfig;
	}

	public RefJsonConfigAdNetworksDetails getTagConfig( ) {
		return tagConfig;
	}

	public RefGenericConfigAdNetworksDetails getWebViewConfig( ) {
		return webViewConfig;
	}

	public final void parseHtmlConfig( ) {
		final JSONObject html = bannerJson.optJSONObject( "html" );
		if ( html == null ) {
			htmlConfig = new RefStringConfigAdNetworksDetails( );
		} else {
			// Goes through JSON text so Gson can map the org.json object onto the details class.
			htmlConfig = gson.fromJson( html.toString( ), RefStringConfigAdNetworksDetails.class );
		}
	}

	public final void parseMaxAdViewConfig( ) {
		final JSONObject html = bannerJson.optJSONObject( "max_adview" );
		if ( html == null ) {
			maxAdViewConfig = new RefGenericConfigAdNetworksDetails( );
		} else {
			maxAdViewConfig = gson.fromJson( html.toString( ), RefGenericConfigAdNetworksDetails.class );
		}
	}

	public AdNetworkConfig getPrebidConfig( ) {
		return prebidConfig;
	}

	/**
	 * The parsers share no state except bannerJson and gson, so their order does not matter.
	 */
	public final void parseAll( ) {
		parseWebViewConfig( );
		parseTagConfig( );
		parseHtmlConfig();
		parseMaxAdViewConfig();
		parsePrebidConfig();
	}

	public final void parsePrebidConfig( ) {
		final JSONObject prebid = bannerJson.optJSONObject( "prebid" );
		// There is no default here: without a prebid object, getPrebidConfig returns null and
		// callers must check for it.
		if ( prebid != null ) {
			prebidConfig = gson.fromJson( prebid.toString( ), AdNetworkConfig.class );
		}
	}

	public final void parseTagConfig( ) {
		final JSONObject tagConfig = bannerJson.optJSONObject( "tag" );
		if ( tagConfig == null ) {
			this.tagConfig = new RefJsonConfigAdNetworksDetails( );
		} else {
			this.tagConfig = gson.fromJson( tagConfig.toString( ), RefJsonConfigAdNetworksDetails.class );
		}
	}

	public final void parseWebViewConfig( ) {
		final JSONObject webViewConfig = bannerJson.optJSONObject( "wv" );
		if ( webViewConfig == null ) {
			this.webViewConfig = new RefGenericConfigAdNetworksDetails( );
		} else {
			this.webViewConfig = gson.fromJson( webViewConfig.toString( ), RefGenericConfigAdNetworksDetails.class );
		}
	}

}
