/*
 * Tracks one ad shown in a WebView and turns its life into reports. start builds the
 * AdRequestPayload, the first onHtmlReady fills it and dispatches it, and render calls read the
 * page's location, tag and HTML before sending a sample or bid report. Page reads run JavaScript
 * on the main thread, reports go to TaskScheduler and callbacks run on TaskExecutor, so atomic
 * flags and callback queues coordinate threads. Reports wait in pendingTasks while data is missing
 * or suppression is on. release drops references and subscriptions.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdNetworkView implements AdTimer
{

	/**
	 * Set by the first onHtmlReady so prepareAd runs once per load; only release clears it.
	 */
	public final AtomicBoolean loadStarted = new AtomicBoolean( false );
	public final AtomicBoolean adShown = new AtomicBoolean( false );
	/**
	 * Set by renderWithCallback; while it is set, onWebViewAttached does not stop the ad.
	 */
	public final AtomicBoolean renderRequested = new AtomicBoolean( false );
	/**
	 * Lets stopAd act only once until resetFlags clears it; later calls only run their callback.
	 */
	public final AtomicBoolean stopped = new AtomicBoolean( false );
	/**
	 * htmlFetching and tagFetching mark a JavaScript read in flight. Calls that arrive meanwhile
	 * park their callbacks in htmlCallbacks or tagCallbacks, and the read runs them all when it
	 * finishes.
	 */
	public final AtomicBoolean htmlFetching = new AtomicBoolean( false );
	public final AtomicBoolean tagFetching = new AtomicBoolean( false );
	public final AdFormat adFormat;
	public final boolean deferredRender;
	public final AtomicBoolean sampleEnabled;
	public final Boolean hideBannerOnLoad;
	public final long defaultTimeout = 150;
	public StopListener listener;
	public AdAdapter2 adView;
	public AdRequestPayload adResponse;
	public AdType adInfo;
	public EventBus eventBus;
	public Object adViewObject;
	public JSONObject revenueData;
	public AtomicBoolean dataReady;
	public DataEnricher3 responseInterceptor;
	public CallbackQueue<SafeCallable> tagCallbacks = new CallbackQueue<>( );
	public CallbackQueue<SafeCallable> htmlCallbacks = new CallbackQueue<>( );
	public AtomicBoolean ducEnabled;
	/**
	 * Reports held back by suppression or by missing data; flushPending schedules them in queue
	 * order and clears the list.
	 */
	public CallbackQueue<PendingTask> pendingTasks = new CallbackQueue<>( );
	public AtomicBoolean consumed = new AtomicBoolean( false );
	public EventBusParams<Object> userConsumedSubscription;
	/**
	 * Set after loadParams has dispatched the init report; until then onRevenueExtracted only
	 * stores revenue, and loadParams sends it.
	 */
	public final AtomicBoolean paramsReady = new AtomicBoolean( false );
	public EventBusParams<JSONObject> revenueSubscription = null;
	public EventBusParams<RevenueTracker.HighCpmIncidentInfo> highCpmSubscription = null;

	public AdNetworkView( AdFormat adFormat, Object adViewObject, EventBus eventBus, boolean deferredRender,
						  boolean sampleEnabled, boolean hideBannerOnLoad, JSONObject revenueData ) {
		this.adFormat = adFormat;
		this.adViewObject = adViewObject;
		this.eventBus = eventBus;
		this.deferredRender = deferredRender;
		this.sampleEnabled = new AtomicBoolean( sampleEnabled );
		this.dataReady = new AtomicBoolean( false );
		this.hideBannerOnLoad = hideBannerOnLoad;
		this.revenueData = revenueData;

		// Must run before any report is dispatched, because isSuppressed reads ducEnabled
		// directly.
		loadConfig( );

		// Both subscriptions are kept in fields so unregisterHighCpm and unregisterRevenue can
		// remove them later.
		revenueSubscription = new EventBusParams<>( AdEvent.ON_REVENUE_EXTRACTED, this::onRevenueExtracted );
		highCpmSubscription = new EventBusParams<>( AdEvent.ON_HIGH_CPM_INCIDENT, this::onHighCpmIncident );
		this.eventBus.subscribeOne( revenueSubscription );
		this.eventBus.subscribeOne( highCpmSubscription );
	}


	/**
	 * Ends suppression. Queued reports are flushed here only if data is ready; otherwise
	 * onDataReady flushes them.
	 */
	public Unit onUserConsumed( Object o ) {
		consumed.set( true );
		if ( dataReady.get( ) ) {
			flushPending( );
		}
		return Unit.INSTANCE;
	}

	/**
	 * Revenue may arrive before or after the params. If params are ready, it is attached and sent
	 * here; otherwise it stays in revenueData and loadParams sends it.
	 */
	public Unit onRevenueExtracted( JSONObject revenueData ) {
		try {
			this.revenueData = revenueData;
			if ( adResponse != null && paramsReady.get( ) ) {
				adResponse.setExtraData( revenueData );
				sendRevenueData( );
			}
		} catch ( Exception ex ) {
			ErrorLogger.logException( ex );
		}
		return Unit.INSTANCE;
	}

	public Unit onHighCpmIncident( RevenueTracker.HighCpmIncidentInfo highCpmIncidentInfo ) {
		try {
			TaskScheduler.getInstance( ).schedule( new HighCpmIncidentReport( highCpmIncidentInfo, adResponse ) );
		} catch ( Exception ex ) {
			ErrorLogger.logException( ex );
		}
		return Unit.INSTANCE;
	}

	@Override
	public void release( ) {
		// Queued reports are sent before the queue is cleared below, unless suppression is still
		// on, in which case they are dropped.
		if ( pendingTasks.size( ) > 0 && !isSuppressed( ) ) {
			flushPending( );
		}
		adViewObject = null;
		listener = null;
		adView = null;
		adShown.set( false );
		renderRequested.set( false );
		adResponse = null;
		responseInterceptor = null;
		loadStarted.set( false );
		AdQualitySdkManager.INSTANCE.getClickThresholdManager( ).unsubscribeOne( userConsumedSubscription );
		userConsumedSubscription = null;
		unregisterHighCpm( );
		unregisterRevenue( );
		if ( eventBus != null ) {
			eventBus = null;
		}
		pendingTasks.clear( );
	}

	@Override
	public void scheduleEvent( long timeFromLoad ) {
		// With an interceptor, the payload is enriched asynchronously and the enriched result is
		// reported; without one, adResponse is reported as is. onClickThreshold follows the same
		// pattern.
		if ( responseInterceptor != null ) {
			responseInterceptor.enrich( adResponse, data -> {
				try {
					postEvent( timeFromLoad, data );
				} catch ( Exception ex ) {
					ErrorLogger.logException( ex );
				}
			} );
		} else {
			postEvent( timeFromLoad, adResponse );
		}
	}

	public final void postEvent( long timeFromLoad, AdRequestPayload data ) {
		TaskScheduler.getInstance( ).schedule( new LoadTimeReport( timeFromLoad, data ) );
	}

	@Override
	public void onClickThreshold( ClickThresholdData.ClickThresholdItem clickTimeItem ) {
		if ( responseInterceptor != null ) {
			responseInterceptor.enrich( adResponse, data -> {
				try {
					postClickThreshold( clickTimeItem, data );
				} catch ( Exception ex ) {
					ErrorLogger.logException( ex );
				}
			} );
		} else {
			postClickThreshold( clickTimeItem, adResponse );
		}
	}

	public final void postClickThreshold( ClickThresholdData.ClickThresholdItem clickTimeItem, AdRequestPayload data ) {
		TaskScheduler.getInstance( ).schedule(
				new ClickThresholdReportRequest( clickTimeItem, data )
		);
	}

	@Override
	public void setAdSessionId( String sessionId ) {
		// There is no payload before start or after release, so nothing is reported.
		if ( adResponse == null ) {
			return;
		}
		adResponse.setAutoplayValue( sessionId );
		TaskScheduler.getInstance( ).schedule( new AdSessionReport( adResponse ) );
	}

	public void start( String creativeId, AdAdapter2 adView, AdType adInfo, DataEnricher3 interceptor ) {
		setAdView( adView );
		// start must come before the other callbacks, because it creates adResponse; most methods
		// skip their work while it is null.
		adResponse = new AdRequestPayload( creativeId, adView.getAdSdk( ) );
		adResponse.setPrimaryAdFormat( adFormat );
		adResponse.setMediatorSdk( adView.getMediatorSdk( ) );
		this.adInfo = adInfo;
		responseInterceptor = interceptor;
		// The user-consumed handler is registered with the click threshold manager rather than
		// eventBus, and release removes it there.
		userConsumedSubscription = new EventBusParams<>(
				AdEvent.APP_ON_USER_CONSUMED,
				this::onUserConsumed
		);
		AdQualitySdkManager sdkManager = AdQualitySdkManager.INSTANCE;
		sdkManager.getClickThresholdManager( ).subscribeOne( userConsumedSubscription );
		// Hides the banner container right away when the master switch is on;
		// restoreBannerVisibility shows it again once the ad is rendered.
		if ( sdkManager.isMasterEnabled( ) ) {
			showBanner( );
		}
	}

	@Override
	public void onWebViewAttached( WeakReference<WebView> webViewWeakReference ) {
		// An attached WebView is stopped at once unless a render was requested first.
		if ( renderRequested.get( ) ) {
			return;
		}
		stopAd( webViewWeakReference, null );
	}

	@Override
	public void onPageLoaded( WeakReference<WebView> webViewWeakReference, String tag ) {
		if ( adResponse != null ) {
			adResponse.setTag( tag );
			sendSampleIfNeeded( webViewWeakReference );
		}
	}

	@Override
	public void onHtmlReady( WeakReference<WebView> webViewWeakReference, String html, boolean sampleSupported ) {
		// A non-empty html argument is stored as the payload's location, which later makes
		// fetchUrl skip its JavaScript read.
		if ( !TextUtils.isEmpty( html ) ) {
			adResponse.setLocation( html );
		}
		// Only the first call prepares and dispatches the payload.
		if ( !loadStarted.get( ) ) {
			loadStarted.set( true );
			prepareAd( webViewWeakReference );
		}
		if ( sampleSupported ) {
			// Deferred mode reads HTML and tag first and sends the sample only after the tag read
			// completes. Otherwise the sample check runs now and, if samples are enabled, both
			// reads run in the background with no-op callbacks.
			if ( deferredRender ) {
				fetchHtml( webViewWeakReference, new SafeCallable( ( ) -> {
				} ) );
				fetchTag( webViewWeakReference, new SafeCallable( ( ) -> sendSampleIfNeeded( webViewWeakReference ) ) );
			} else {
				sendSampleIfNeeded( webViewWeakReference );
				if ( sampleEnabled.get( ) ) {
					TaskExecutor.getInstance( ).execute( new SafeCallable( ( ) -> {
						fetchHtml( webViewWeakReference, new SafeCallable( ( ) -> {
						} ) );
						fetchTag( webViewWeakReference, new SafeCallable( ( ) -> {
						} ) );
					} ) );
				}
			}
		}
	}

	@Override
	public void renderWithCallback(
			WeakReference<WebView> webViewWeakReference, List<AdBlockRule> bidInfo,
			SafeCallable executableData
	) {
		// Marks the render as requested so a later onWebViewAttached does not stop the ad.
		renderRequested.set( true );
		renderAd( webViewWeakReference, bidInfo, true, false, executableData );
	}

	@Override
	public void renderAd(
			WeakReference<WebView> webViewWeakReference, List<AdBlockRule> bidInfo, boolean shouldShowBanner,
			boolean isSample, SafeCallable executableData
	) {
		// A blocked GAM creative returns here without running executableData.
		if ( isGamBlocked( ) ) {
			return;
		}
		// A collected WebView skips rendering but still runs the callback.
		if ( webViewWeakReference == null || webViewWeakReference.get( ) == null ) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		if ( shouldShowBanner ) {
			showBanner( );
		}
		// Runs location, then tag, then renderAdInternal. Each step calls the next one whether or
		// not its read found anything.
		fetchUrl( webViewWeakReference, new SafeCallable( ( ) -> fetchTag(
						webViewWeakReference, new SafeCallable( ( ) -> renderAdInternal(
						webViewWeakReference, bidInfo, shouldShowBanner, isSample, adResponse, executableData
				) )
				) )
		);
	}

	public final void renderAdInternal(
			WeakReference<WebView> webViewWeakReference, List<AdBlockRule> bidInfo, boolean shouldShowBanner,
			boolean isSample, AdRequestPayload response, SafeCallable executableData
	) {
		// Samples skip the HTML read and pass executableData straight on. Non-sample renders read
		// HTML first. When shouldShowBanner is true, they run a callback that stops the ad,
		// running executableData through stopAd, and then shows the banner again; when it is
		// false, executableData is not run.
		if ( isSample ) {
			if ( responseInterceptor != null ) {
				responseInterceptor.enrich(
						response, data -> renderAdCore( webViewWeakReference, bidInfo, shouldShowBanner, true, data,
								executableData )
				);
			} else {
				renderAdCore( webViewWeakReference, bidInfo, shouldShowBanner, true, response, executableData );
			}
		} else {
			fetchHtml( webViewWeakReference, new SafeCallable( ( ) -> {
				if ( adResponse != null ) {
					// Copies the HTML that fetchHtml stored on adResponse into the payload being
					// rendered, which callers may pass as a separate object.
					response.setHtml( adResponse.getHtml( ) );
				}
				if ( responseInterceptor != null ) {
					responseInterceptor.enrich(
							response, data -> renderAdCore( webViewWeakReference, bidInfo, shouldShowBanner, false,
									data, new SafeCallable( ( ) -> {
										if ( shouldShowBanner ) {
											stopAd( webViewWeakReference, executableData );
											restoreBannerVisibility( );
										}
									} )
							)
					);
				} else {
					renderAdCore( webViewWeakReference, bidInfo, shouldShowBanner, false, response, new SafeCallable(
							( ) -> {
								if ( shouldShowBanner ) {
									stopAd( webViewWeakReference, executableData );
									restoreBannerVisibility( );
								}
							} ) );
				}
			}
			)
			);
		}
	}

	public void loadBlankPage( WeakReference<WebView> webViewWeakReference, SafeCallable executableData ) {
		// Expects the referent to be present; stopAd re-checks it on the main thread just before
		// calling. The empty page defines only a stub script function.
		webViewWeakReference.get( ).loadDataWithBaseURL( "about:blank",
				"<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>",
				"text/html", "UTF-8", null
		);
		TaskExecutor.getInstance( ).execute( executableData );
	}

	@Override
	public void setListener( StopListener listener ) {
		this.listener = listener;
	}

	public void setAdView( AdAdapter2 adController ) {
		this.adView = adController;
	}

	public void setAdInfo( AdType adInfo ) {
		this.adInfo = adInfo;
	}

	@Override
	public void onDataReady( DataLoadedEvent<String> response ) {
		// Data is marked ready even without a payload, so later dispatchSampleEvent calls send at
		// once.
		if ( adResponse != null ) {
			adResponse.setDataPayload( response.getValue( ) );
		}
		dataReady.set( true );
		if ( isSuppressed( ) ) {
			return;
		}
		flushPending( );

	}

	public void setAdData( HeaderBiddingProperties headerBiddingDataLoadedEvent ) {
		if ( adResponse != null ) {
			adResponse.setHeaderBiddingData( headerBiddingDataLoadedEvent );
		}
	}

	public final void dispatchResponse( AdRequestPayload response ) throws JSONException {
		InitRequest request = new InitRequest(
				response,
				InitResponse.class,
				( action, isSuccess, responseStr ) -> {
				}
		);
		// A suppressed report skips logResponse here, and flushPending schedules it later without
		// logging.
		if ( isSuppressed( ) ) { pendingTasks.add( request ); return; }
		logResponse( response );
		TaskScheduler.getInstance( ).schedule( request );
	}

	public final void dispatchSampleEvent(
			boolean shouldShowBanner, boolean isSample,
			AdRequestPayload response
	) throws JSONException {
		// The third argument is false only when this object is a WebAdController. The callback
		// saves sample payloads without looking at isSuccess.
		AdReportRequest request = new AdReportRequest(
				shouldShowBanner,
				isSample,
				!( this instanceof WebAdController ),
				response,
				ReportResponse.class,
				( action, isSuccess, responseStr ) -> {
					if ( isSample ) {
						SampleAdDataHandler.getInstance( ).saveOrUpdateSample( response );
					}
				}
		);
		if ( isSuppressed( ) ) { pendingTasks.add( request ); return; }
		// Example: if not suppressed, with dataReady false and shouldShowBanner false, the report
		// waits in pendingTasks until onDataReady flushes it; a banner-showing render is scheduled
		// at once.
		if ( dataReady.get( ) || shouldShowBanner ) {
			TaskScheduler.getInstance( ).schedule( request );
		} else {
			pendingTasks.add( request );
		}
	}

	@Override
	public void onRelease( ) {
		adResponse.refresh( );
	}

	public final void renderAdCore(
			WeakReference<WebView> webViewWeakReference,
			List<AdBlockRule> bidInfo,
			boolean shouldShowBanner,
			boolean isSample,
			AdRequestPayload response,
			SafeCallable executableData
	) {
		if ( isGamBlocked( ) ) {
			return;
		}
		if ( webViewWeakReference == null || webViewWeakReference.get( ) == null ) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		// Each guard still runs the callback, so work chained on it continues.
		if ( adView == null || adResponse == null ) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		// Copies the fields gathered on response, which may be an enriched object, onto adResponse
		// before reporting.
		adResponse.setCustomId(
				adView.getCustomId( webViewWeakReference.get( ) )
		);
		adResponse.setTag( response.getTag( ) );
		adResponse.setLoaderTag( response.getLoaderTag( ) );
		adResponse.setHtml( response.getHtml( ) );
		adResponse.setLocation( response.getLocation( ) );
		try {
			if ( isSample ) {
				dispatchSampleEvent( shouldShowBanner, true, adResponse );
			} else {
				// Non-sample reports need a bid, and an empty list returns here before
				// executableData runs. Only the first bid is attached, to a new payload built from
				// adResponse and its impression id, rather than to adResponse itself.
				if ( bidInfo.isEmpty( ) ) {
					return;
				}
				AdRequestPayload bidResponse = new AdRequestPayload( adResponse, adResponse.getImpressionId( ) );
				bidResponse.setBidInfo( bidInfo.get( 0 ) );
				dispatchSampleEvent( shouldShowBanner, false, bidResponse );
			}
			// Reached only after the report was scheduled or queued; a JSONException skips it.
			TaskExecutor.getInstance( ).execute( executableData );
		} catch ( JSONException e ) {
			ErrorLogger.logException( e );
		}
	}

	public final void stopAd( WeakReference<WebView> webViewWeakReference, SafeCallable executableData ) {
		// Every path runs executableData once, so work chained on stopAd continues.
		if ( stopped.get( ) ) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		stopped.set( true );
		if ( listener != null ) {
			listener.onStop( );
		}
		// Banners get a blank page loaded on the main thread, with the reference re-checked there
		// because it may have been collected meanwhile; other formats pause rendering through the
		// adapter.
		if ( adFormat == AdFormat.BANNER ) {
			if ( webViewWeakReference != null ) {
				if ( webViewWeakReference.get( ) != null ) {
					AdUtils.runOnMainThread( ( ) -> {
						if ( webViewWeakReference != null && webViewWeakReference.get( ) != null ) {
							loadBlankPage( webViewWeakReference, executableData );
						} else {
							TaskExecutor.getInstance( ).execute( executableData );
						}
					} );
				} else {
					TaskExecutor.getInstance( ).execute( executableData );
				}
			} else {
				TaskExecutor.getInstance( ).execute( executableData );
			}
		} else {
			if ( adView != null ) {
				adView.pauseRendering( );
			}
			TaskExecutor.getInstance( ).execute( executableData );
		}
	}

	public void logResponse( AdRequestPayload response ) {
		Object responseFormat;
		// A response with a format is recorded in the registry map as
		// IntegrationStatus.SUCCESS_IMPRESSION; the map is cast to ConcurrentHashMap for the put.
		if ( response != null ) {
			responseFormat = response.getAdFormat( );
		} else {
			responseFormat = null;
		}
		if ( responseFormat != null ) {
			( ( ConcurrentHashMap ) AdFormatRegistry.INSTANCE.getRewardedInstances( ) ).put( responseFormat,
					IntegrationStatus.SUCCESS_IMPRESSION );
		}
		// In debug mode, each field missing because response or adViewObject is null is printed as
		// empty text.
		if ( AdQualitySdkManager.INSTANCE.isDebugMode( ) ) {
			StringBuilder builder = new StringBuilder( "New Ad Response Monitored - \n Impression UUID: " )
					.append( response != null ? response.getImpressionId( ) : "" ).append( "\n AdNetwork: " )
					.append( response != null ? response.getAdSdk( ) : "" ).append( "\n AdFormat: " )
					.append( responseFormat == null ? "" : responseFormat )
					.append( "\n AdUnitId: " ).append( response != null ? response.getAdUnit( ) : "" )
					.append( "\n CreativeId: " )
					.append( response != null ? response.getCustomId( ) : "" ).append( "\n AdView Object HashCode: " );
			Object viewObject = this.adViewObject;
			ErrorLogger.logConfig( builder.append( viewObject != null ? Integer.valueOf( viewObject.hashCode( ) ) : "" ).toString( ) );
		}
	}

	@Override
	public void copyResponse( ) {
		adResponse = new AdRequestPayload( adResponse );
	}

	@Override
	public void resetFlags( ) {
		// Clears stopped so stopAd can act again after a refresh. loadStarted stays set, so
		// prepareAd does not run again.
		adShown.set( false );
		renderRequested.set( false );
		stopped.set( false );
	}

	public final void applyAdConfig( ) {
		// Pulls ids, URLs and SDKs from adView into adResponse. start sets adView before creating
		// adResponse, and release clears both.
		if ( adResponse == null ) {
			return;
		}
		adResponse.setQueryId( adView.getQueryId( ) );
		adResponse.setBiddingId( adView.getBiddingId( ) );
		adResponse.setAdFormatConfig( adInfo );
		adResponse.setAdFormat( adFormat );
		adResponse.setPrimaryAdFormat( adFormat );
		adResponse.setMediatorSdk( adView.getMediatorSdk( ) );
		adResponse.setUrls( adView.getUrls( ) );
		adResponse.setAdSdk( adView.getAdSdk( ) );
		// This is the constructor's value, or the latest one stored by onRevenueExtracted.
		adResponse.setExtraData( revenueData );
	}

	public void showBanner( ) {
		if ( adFormat == AdFormat.BANNER && hideBannerOnLoad ) {
			AdUtils.runOnMainThread( ( ) -> {
				if ( adView != null && adView.getContainerView( ) != null ) {
					adView.getContainerView( ).setVisibility( View.INVISIBLE );
				}
			} );
		}
	}

	public final void loadParams( final WeakReference<WebView> webViewWeakReference ) {
		// Returns quietly without a payload or WebView. The checks repeat inside the task because
		// the WebView may be collected before the executor runs it.
		if ( webViewWeakReference == null || webViewWeakReference.get( ) == null || adResponse == null ) {
			return;
		}
		TaskExecutor.getInstance( ).execute(
				new SafeCallable( ( ) -> {
					if ( webViewWeakReference == null || webViewWeakReference.get( ) == null ) {
						return;
					}
					if ( adView == null ) {
						return;
					}
					adResponse.setCustomId(
							adView.getCustomId( webViewWeakReference.get( ) )
					);
					// ON_PARAMS_READY is published and the init report dispatched before
					// paramsReady is set. Revenue stored in between is still sent by
					// sendRevenueData below, and a JSONException leaves paramsReady false.
					try {
						eventBus.publish( AdEvent.ON_PARAMS_READY, adResponse );
						dispatchResponse( adResponse );
						paramsReady.set( true );
					} catch ( JSONException e ) {
						ErrorLogger.logException( e );
					}
					sendRevenueData( );
				} )
		);
	}

	public final void prepareAd( final WeakReference<WebView> webViewWeakReference ) {
		// A blocked GAM creative still gets its config applied, but its params are not read and no
		// init report is sent.
		applyAdConfig( );
		if ( isGamBlocked( ) ) {
			return;
		}
		loadParams( webViewWeakReference );
	}

	public final void fetchHtml( final WeakReference<WebView> webViewWeakReference, SafeCallable cb ) {
		// Every early path runs cb on the executor: no payload, HTML already known, no WebView, or
		// no adapter.
		if ( adResponse == null ) {
			TaskExecutor.getInstance( ).execute( cb );
			return;
		}
		if ( !TextUtils.isEmpty( adResponse.getHtml( ) ) ||
				webViewWeakReference == null ||
				webViewWeakReference.get( ) == null ||
				adView == null
		) {
			TaskExecutor.getInstance( ).execute( cb );
			return;
		}
		// A read already in flight takes this callback and runs it when it finishes.
		if ( htmlFetching.get( ) ) {
			htmlCallbacks.add( cb );
			return;
		}
		// The adapter's own HTML is used first, which avoids the JavaScript call.
		final String html = adView.getHtml( );
		if ( !TextUtils.isEmpty( html ) ) {
			adResponse.setHtml( html );
			TaskExecutor.getInstance( ).execute( cb );
			return;
		}
		htmlFetching.set( true );
		// evaluateJavascript is called on the main thread. The result's html field is stored
		// unless it reads as the text null, and then the queued callbacks run.
		AdUtils.runOnMainThread( ( ) -> {
			final WebView webView = webViewWeakReference.get( );
			if ( webView == null ) {
				htmlCallbacks.add( cb );
				// If the WebView was collected, the queued callbacks still run so no caller is
				// left waiting.
				for ( int i = 0; i < htmlCallbacks.size( ); i++ ) {
					TaskExecutor.getInstance( ).execute( htmlCallbacks.get( i ) );
				}
				htmlCallbacks.clear( );
				htmlFetching.set( false );
				return;
			}
			webView.evaluateJavascript( "window.getHtml();",
					new SafeValueCallback<>( result -> {
						try {
							if ( !ActivityUtils.isInvalidResult( result ) ) {
								final JSONObject json = new JSONObject( result );
								final String html1 = json.optString( "html" );
								if ( adResponse != null && !html1.equalsIgnoreCase( "null" ) ) {
									adResponse.setHtml( html1 );
								}
							}
						} catch ( JSONException e ) {
							ErrorLogger.logException( e );
						}
						// The current callback joins the queue so all waiters run in arrival
						// order; then the flag is cleared for the next read.
						htmlCallbacks.add( cb );
						{
							for ( int i = 0; i < htmlCallbacks.size( ); i++ ) {
								TaskExecutor.getInstance( ).execute( htmlCallbacks.get( i ) );
							}
							htmlCallbacks.clear( );
						}
						htmlFetching.set( false );
					} )
			);
		} );
	}

	// Reports are held back while the "duc" flag is on and the user has not been consumed yet.
	public boolean isSuppressed( ) {
		return ducEnabled.get( ) && !consumed.get( );
	}

	public final void sendSampleIfNeeded( WeakReference<WebView> webViewWeakReference ) {
		if ( webViewWeakReference == null || webViewWeakReference.get( ) == null ) {
			return;
		}
		if ( adResponse == null || adView == null ) {
			return;
		}
		// Skips when the adapter supports params for this payload, is not ready, or the per-format
		// rate roll fails. The sample handler's own check then runs on the executor.
		if ( adView.isParamsSupported( adResponse ) ) {
			return;
		}
		if ( !adView.isReady( ) ) {
			return;
		}
		if ( !AdUtils.rollAdRate( adFormat ) ) {
			return;
		}
		TaskExecutor.getInstance( ).execute( new SafeCallable( ( ) -> {
			if ( SampleAdDataHandler.getInstance( ).shouldSendSample( adResponse ) ) {
				// Sample renders pass no bids, leave banner visibility alone and use a null
				// callback.
				renderAd( webViewWeakReference, new ArrayList<>( ), false, true, null );
			}
		} ) );
	}

	public final void fetchUrl( final WeakReference<WebView> webViewWeakReference, SafeCallable executableData ) {
		// A location that is already set, for example from onHtmlReady, skips the read. An empty
		// JavaScript result falls back to the WebView's URL.
		if ( webViewWeakReference == null || webViewWeakReference.get( ) == null ||
				!TextUtils.isEmpty( adResponse.getLocation( ) )
		) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		AdUtils.runOnMainThread( ( ) -> {
			final WebView webView = webViewWeakReference.get( );
			if ( webView == null ) {
				TaskExecutor.getInstance( ).execute( executableData );
				return;
			}
			webView.evaluateJavascript( "window.location.href",
					new SafeValueCallback<>( result -> {
						if ( adResponse == null ) {
							TaskExecutor.getInstance( ).execute( executableData );
							return;
						}
						if ( !TextUtils.isEmpty( result ) ) {
							adResponse.setLocation( result );
						} else {
							adResponse.setLocation( webView.getUrl( ) );
						}
						TaskExecutor.getInstance( ).execute( executableData );
					} )
			);
		} );
	}

	/**
	 * True only when the mediator is AdSdk.GAM and the payload's custom id is in the configured
	 * blocked list; a missing adapter, config or payload counts as not blocked.
	 */
	public boolean isGamBlocked( ) {
		if ( adView != null ) {
			if ( adView.getMediatorSdk( ) == AdSdk.GAM ) {
				final AdQualitySdkManager sdkManager = AdQualitySdkManager.INSTANCE;
				if ( sdkManager.getSdkConfig( ) != null && adResponse != null
						&& sdkManager.getSdkConfig( ).getBlockedGamIds( ).contains( adResponse.getCustomId( ) ) ) {
					return true;
				}
			}
		}
		return false;
	}

	public final void fetchTag( WeakReference<WebView> webViewWeakReference, SafeCallable executableData ) {
		if ( adResponse == null ) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		// Sources in order: a tag already on the payload, the adapter's tag, then window.getTag()
		// in the page. The JavaScript step groups concurrent calls the same way fetchHtml does.
		if ( !TextUtils.isEmpty( adResponse.getTag( ) ) ) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		String adTag = "";
		if ( adView != null ) {
			adTag = adView.getTag( );
		}
		if ( !TextUtils.isEmpty( adTag ) ) {
			adResponse.setTag( adTag );
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		if ( webViewWeakReference == null || webViewWeakReference.get( ) == null || adView == null ) {
			TaskExecutor.getInstance( ).execute( executableData );
			return;
		}
		if ( tagFetching.get( ) ) {
			tagCallbacks.add( executableData );
			return;
		}
		tagFetching.set( true );
		AdUtils.runOnMainThread( ( ) -> {
			final WebView webView = webViewWeakReference.get( );
			if ( webView == null ) {
				tagCallbacks.add( executableData );
				for ( int i = 0; i < tagCallbacks.size( ); i++ ) {
					TaskExecutor.getInstance( ).execute( tagCallbacks.get( i ) );
				}
				tagCallbacks.clear( );
				tagFetching.set( false );
				return;
			}
			webView.evaluateJavascript( "window.getTag();",
					new SafeValueCallback<>( result -> {
						try {
							if ( adResponse != null && !ActivityUtils.isInvalidResult( result ) ) {
								final JSONObject json = new JSONObject( result );
								// The loader tag is stored even when empty, unless it is the text
								// null; the tag must also be non-empty.
								final String loaderTag = json.optString( "ltag" );
								if ( !loaderTag.equalsIgnoreCase( "null" ) ) {
									adResponse.setLoaderTag( loaderTag );
								}
								final String gptTag = json.optString( "tag", "" );
								if ( !TextUtils.isEmpty( gptTag ) && !gptTag.equalsIgnoreCase( "null" ) ) {
									adResponse.setTag( gptTag );
								}
							}
						} catch ( JSONException e ) {
							ErrorLogger.logException( e );
						}
						tagCallbacks.add( executableData );
						{
							for ( int i = 0; i < tagCallbacks.size( ); i++ ) {
								TaskExecutor.getInstance( ).execute( tagCallbacks.get( i ) );
							}
							tagCallbacks.clear( );
						}
						tagFetching.set( false );
					} )
			);
		} );
	}

	public void loadConfig( ) {
		// Rebuilds ducEnabled, so reloadConfig picks up a changed flag for later isSuppressed
		// checks.
		this.ducEnabled = new AtomicBoolean(
				AdSdkManager.isFlagEnabled( "duc" )
		);
	}

	public void reloadConfig( ) {
		loadConfig( );
	}

	public void flushPending( ) {
		pendingTasks.size( );
		for ( int i = 0; i < pendingTasks.size( ); i++ ) {
			TaskScheduler.getInstance( ).schedule( pendingTasks.get( i ) );
		}
		pendingTasks.clear( );
	}

	public void sendRevenueData( ) {
		// Example: a payload with mediator LEVELPLAY sends revenueData as LP_REV_DATA and then
		// unsubscribes, so revenue goes out once. ADMOB and GAM share GAM_REV_DATA, and any other
		// mediator returns without sending and stays subscribed.
		if ( adResponse != null && revenueData != null ) {
			ErrorType revType;
			switch ( adResponse.getMediatorSdk( ) ) {
				case MAX:
					revType = ErrorType.MAX_REV_DATA;
					break;
				case LEVELPLAY:
					revType = ErrorType.LP_REV_DATA;
					break;
				case ADMOB:
				case GAM:
					revType = ErrorType.GAM_REV_DATA;
					break;
				default:
					return;
			}
			EventReporter.sendEvent( revType, revenueData.toString( ), adResponse, true );
			unregisterRevenue( );
		}
	}

	public void restoreBannerVisibility( ) {
		// Shows a banner that showBanner hid, on load or on refresh, whatever the master switch.
		if ( adFormat != AdFormat.BANNER ) {
			return;
		}
		AdUtils.runOnMainThread( ( ) -> {
			if ( adView != null && adView.getContainerView( ) != null ) {
				if ( adView.getContainerView( ).getVisibility( ) == View.INVISIBLE ) {
					adView.getContainerView( ).setVisibility( View.VISIBLE );
				}
			}
		} );
	}

	public void onRefresh( ) {
		// Unlike start, this hides the banner without checking the master switch.
		showBanner( );
	}

	public final void unregisterHighCpm( ) {
		// With eventBus or a subscription already null, both unregister methods do nothing.
		if ( eventBus != null && highCpmSubscription != null ) {
			eventBus.unsubscribeOne( highCpmSubscription );
		}
	}

	public final void unregisterRevenue( ) {
		if ( eventBus != null && revenueSubscription != null ) {
			eventBus.unsubscribeOne( revenueSubscription );
		}
	}
}
