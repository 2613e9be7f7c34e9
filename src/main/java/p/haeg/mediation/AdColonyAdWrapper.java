/*
 * Wraps one loaded ad object for ForegroundAdBase and holds it only weakly. MediatorExtraData
 * supplies the unit ids, size and mediator. The AdDataExtractor gets the creative id from
 * onAdLoaded and serves as the data holder. release frees both after the base release.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdColonyAdWrapper extends ForegroundAdBase {
	public final MediatorExtraData adUnit;
	public final AdDataExtractor<Object> adLoader;

	public AdColonyAdWrapper(
			Object ad, List<String> adActivityClassName, MediatorExtraData adUnit,
			AdDataExtractor<Object> adLoader, EventBus eventBus
	) {
		super( adActivityClassName, eventBus );
		// The ad is held only through a weak reference, so this wrapper does not keep it reachable
		// on its own.
		this.setHierarchyRef( new WeakReference<>( ad ) );
		this.adUnit = adUnit;
		this.adLoader = adLoader;
	}

	@Override
	public String resolveAdId( final Object ad ) {
		// Ignores its argument and returns the creative id stored by onAdLoaded, so it has a value
		// only after onAdLoaded has run.
		return adLoader.getCreativeId( );
	}

	@Override
	public void release( ) {
		super.release( );
		if ( adUnit != null ) {
			adUnit.release( );
		}
		if ( adLoader != null ) {
			adLoader.clearData( );
		}
	}

	@Override
	public String getPlacementId( ) {
		return null;
	}

	@Override
	public AdSdk getAdSdk( ) {
		return AdSdk.ADCOLONY;
	}

	public void onPreload( ) {

	}

	@Override
	public String getAdUnitId( ) {
		return adUnit.getAdUnitId( );
	}

	@Override
	public AdDataHolder<?> getDataHolder( ) {
		return adLoader;
	}

	@Override
	public String getDataPayload( ) {
		// Only a String payload is passed on; any other type, or null, gives null.
		if ( adLoader.getData( ) instanceof String ) {
			return ( String ) adLoader.getData( );
		}
		return null;
	}

	@Override
	public String getHtml( ) {
		return null;
	}

	public String getNetworkKey( ) {
		return adUnit.getNetworkUnitId( );
	}

	@Override
	public void onAdLoaded( Object ad ) {
		adLoader.extractCreativeId( ad );
	}

	@Override
	public AdSize getAdSize( ) {
		// The size is always looked up under AdFormat.INTERSTITIAL.
		return adUnit.getSizeConfig( AdFormat.INTERSTITIAL );
	}

	@Override
	public AdSdk getMediatorSdk( ) {
		return adUnit.getMediatorSdk( );
	}
}
