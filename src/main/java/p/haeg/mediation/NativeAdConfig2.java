/*
 * Builds native ad configuration from the "native" section of a config JSON. The base class is
 * created with ReflectionId.ADMOB_NATIVE_CID, then loadAll parses the data details, the media
 * display type and the layout type.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class NativeAdConfig2 extends AdConfigBase
{

	public RefJsonConfigAdNetworksDetails adNetworkDetails;
	public int mediaDisplayType = 2;
	public int layoutType = 1;

	public NativeAdConfig2( JSONObject configJson ) {
		super( ReflectionId.ADMOB_NATIVE_CID, null, null );
		if ( configJson != null ) {
			if ( configJson.has( "native" ) ) {
				this.json = configJson.optJSONObject( "native" );
			}
		}
		loadAll( );
	}

	@Override
	public void loadAll( ) {
		// The base loadAll runs first, then the three parsers; parseDetails reads json without a
		// null check.
		super.loadAll( );
		parseDetails( );
		parseMediaType( );
		parseLayoutType( );
	}

	public final void parseMediaType( ) {
		// mediaDisplayType stays 2 when "nt_obj" or its "md" key is missing; json itself
		// must be non-null here.
		JSONObject ntObj = json.optJSONObject( "nt_obj" );
		if ( ntObj != null ) {
			mediaDisplayType = ntObj.optInt( "md", 2 );
		}
	}

	public final void parseDetails( ) {
		final JSONObject data = json.optJSONObject( "data" );
		if ( data == null ) {
			adNetworkDetails = new RefJsonConfigAdNetworksDetails( );
		} else {
			// A missing "data" object gives default-constructed details instead of null.
			adNetworkDetails = gson.fromJson( data.toString( ), RefJsonConfigAdNetworksDetails.class );
		}
	}

	public final void parseLayoutType( ) {
		if ( json != null ) {
			// Example: {"type": 3} gives layoutType 3, and a missing key keeps 1.
			layoutType = json.optInt( "type", 1 );
		}
	}

}
