/*
 * Saves LtvAd rows through LtvAdStorage.INSTANCE and reads them back, checking three things:
 * load-time order, range deletion, and that saving an impression again updates its row rather than
 * adding one.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;

import com.mibefen.sdk.engine.features.ltv.LtvAd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LtvAdStorage over DatabaseHelper on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class LtvAdStorageTest {

    @Before
    public void openDatabase() {
        // Each test has a new application, so the helper is opened again for it.
        DatabaseHelper.instance = null;
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a row that varies only in impression id, the creative id derived from it, and load
     * time; session, revenue and blocked triggers are fixed.
     */
    private static LtvAd ad(String impId, long loadedTs) {
        LtvAd ad = new LtvAd();
        ad.setPimp_id("session-1");
        ad.setImp_id(impId);
        ad.setCreative_id("cid-" + impId);
        ad.setAd_loaded_ts(loadedTs);
        ad.setRevenue(0.25);
        ad.setBlocked_triggers(new HashSet<>(Arrays.asList(3, 7)));
        return ad;
    }

    @Test
    public void rowsReadBackInLoadOrderAndRangeDeleteKeepsLaterRows() {
        // Saved out of order as 2000, 1000, 3000, so a readAll returning 1000, 2000, 3000 shows it
        // orders by load time, not by insertion.
        LtvAd second = ad("imp-2", 2000L);
        LtvAd first = ad("imp-1", 1000L);
        LtvAd third = ad("imp-3", 3000L);
        LtvAdStorage.INSTANCE.save(second);
        LtvAdStorage.INSTANCE.save(first);
        LtvAdStorage.INSTANCE.save(third);

        List<LtvAd> rows = LtvAdStorage.INSTANCE.readAll();
        assertEquals(Arrays.asList(first, second, third), rows);

        // Deleting the rows read for 1000 and 2000 must leave only the 3000 row.
        LtvAdStorage.INSTANCE.deleteRange(rows.subList(0, 2));
        assertEquals(Arrays.asList(third), LtvAdStorage.INSTANCE.readAll());
    }

    @Test
    public void savingTheSameImpressionAgainUpdatesItsRow() {
        LtvAd ad = ad("imp-1", 1000L);
        LtvAdStorage.INSTANCE.save(ad);
        // The second save uses the same impression id, imp-1, so it must replace the row, leaving
        // one row that carries the two clicks.
        ad.setAd_clicks(2);
        LtvAdStorage.INSTANCE.save(ad);

        assertEquals(Arrays.asList(ad), LtvAdStorage.INSTANCE.readAll());
    }
}
