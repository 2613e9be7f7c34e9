package com.mibefen.sdk.engine.features.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p.haeg.mediation.AdEvent;
import p.haeg.mediation.AdRequestPayload;
import p.haeg.mediation.AdSdkManager;
import p.haeg.mediation.DatabaseHelper;
import p.haeg.mediation.EventBus;
import p.haeg.mediation.LtvAdStorage;
import p.haeg.mediation.PreferenceStore;

/**
 * The LTV record of one ad, kept in ltv_table while its events arrive on the ad's bus.
 */
@RunWith(RobolectricTestRunner.class)
public class LtvAdFlowTest {

    @Before
    public void setUp() {
        DatabaseHelper.instance = null;
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        AdSdkManager.getBlockListConfig().applyData("{\"sdk_settings\":{\"ff\":{\"ltv\":{\"e\":true}}}}");
    }

    @Test
    public void theEventsOfAnAdUpdateItsStoredRow() throws Exception {
        EventBus bus = new EventBus(CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        LtvAdFlow flow = new LtvAdFlow(AdFormat.INTERSTITIAL);
        assertNotNull(flow.create(() -> Unit.INSTANCE));
        flow.fillEventsData();
        bus.subscribeAll(flow.getEventsData());

        AdRequestPayload params = new AdRequestPayload(false);
        params.primaryAdFormat = AdFormat.INTERSTITIAL;
        params.mediatorSdk = AdSdk.ADMOB;
        params.adSdk = AdSdk.ADMOB;
        bus.publish(AdEvent.ON_AD_LOADED, null);
        bus.publish(AdEvent.ON_PARAMS_READY, params);
        bus.publish(AdEvent.ON_AD_DISPLAYED, null);
        bus.publish(AdEvent.ON_REVENUE_EXTRACTED, new JSONObject().put("revenue", 0.75).put("precision", "exact"));
        bus.publish(AdEvent.ON_AD_CLICKED, null);
        bus.publish(AdEvent.ON_AD_CLICKED, null);
        bus.publish(AdEvent.ON_AD_CLOSED, null);

        // The saves run on the IO dispatcher, so the row is read until the last one is in.
        List<LtvAd> rows = LtvAdStorage.INSTANCE.readAll();
        for (int i = 0; i < 50 && (rows.isEmpty() || rows.get(0).getAd_close_ts() < 0); i++) {
            Thread.sleep(100);
            rows = LtvAdStorage.INSTANCE.readAll();
        }
        assertEquals(1, rows.size());
        LtvAd row = rows.get(0);
        assertEquals(params.impressionId.toString(), row.getImp_id());
        assertEquals(AdSdk.ADMOB.getId(), row.getAd_network());
        assertEquals(2, row.getAd_clicks());
        assertEquals(0.75, row.getRevenue(), 0.0);
        assertTrue(row.getAd_loaded_ts() > 0);
        assertTrue(row.getAd_display_ts() >= row.getAd_loaded_ts());
        assertTrue(row.getAd_close_ts() >= row.getAd_display_ts());
    }
}
