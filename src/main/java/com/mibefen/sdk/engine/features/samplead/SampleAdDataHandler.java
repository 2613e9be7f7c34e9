/*
 * A single shared instance decides whether a creative should be sampled and records that it was,
 * through DatabaseHelper.instance and a row convertor. Both calls build the same query from the
 * payload, matching cid, adnid and adf, so a check and a later save refer to the same entry. Until
 * saveOrUpdateSample stores a row, shouldSendSample keeps returning true for that creative.
 */
package com.mibefen.sdk.engine.features.samplead;

import android.content.ContentValues;
import android.database.Cursor;

import p.haeg.mediation.AdRequestPayload;
import p.haeg.mediation.DatabaseHelper;
import p.haeg.mediation.DbEntityConvertor;
import p.haeg.mediation.DbQuery;
import p.haeg.mediation.TableSchema;

/**
 * Keeps which creatives were already sent as samples (sample_ad_table): each creative, per ad
 * network and format, is sampled once.
 */
public class SampleAdDataHandler {

    private static final SampleAdDataHandler INSTANCE = new SampleAdDataHandler();

    /**
     * Maps a SampleAd to and from the sample_ad_table columns cid, adnid, adf, adfp, adfc and
     * sample_time. A null entity gives empty values.
     */
    private final DbEntityConvertor<SampleAd> convertor = new DbEntityConvertor<SampleAd>() {
        @Override
        public ContentValues toContentValues(SampleAd entity) {
            ContentValues values = new ContentValues();
            if (entity != null) {
                values.put("cid", entity.getCreativeId());
                values.put("adnid", entity.getAdNetwork());
                values.put("adf", entity.getAdFormat());
                values.put("adfp", entity.getPresentationAdFormat());
                values.put("adfc", entity.getAdFormatClass());
                values.put("sample_time", entity.getSampleTimestamp());
            }
            return values;
        }

        @Override
        public SampleAd fromCursor(Cursor cursor) {
            // A null or empty cursor means no stored sample, which shouldSendSample reads as true.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            return new SampleAd(
                    cursor.getString(cursor.getColumnIndexOrThrow("cid")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("adnid")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("adf")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("adfp")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("adfc")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("sample_time")));
        }
    };

    public static SampleAdDataHandler getInstance() {
        return INSTANCE;
    }

    /**
     * True while no sample of this creative (network and format) is stored; false without a
     * creative id or a database.
     */
    public boolean shouldSendSample(AdRequestPayload payload) {
        DbQuery query = queryFor(payload, null);
        if (query == null) {
            return false;
        }
        // Any stored row stops the sample, however old its sample_time is.
        return DatabaseHelper.instance.queryOne(query, convertor) == null;
    }

    /**
     * Records that the creative was sampled now.
     */
    public void saveOrUpdateSample(AdRequestPayload payload) {
        // Missing parts become 0. A null adSdk stores adnid 0, and queryFor also uses 0, so a save
        // and a check still match.
        SampleAd sample = new SampleAd(
                payload.customId,
                payload.adSdk != null ? payload.adSdk.getId() : 0,
                payload.adFormat != null ? payload.adFormat.getId() : 0,
                payload.primaryAdFormat != null ? payload.primaryAdFormat.getId() : 0,
                payload.adFormatConfig != null ? payload.adFormatConfig.getValue() : 0,
                System.currentTimeMillis());
        // The query carries both the match on cid, adnid and adf and the values to write, so
        // upsert gets both from one object.
        DbQuery query = queryFor(payload, convertor.toContentValues(sample));
        if (query != null) {
            DatabaseHelper.instance.upsert(query);
        }
    }

    private static DbQuery queryFor(AdRequestPayload payload, ContentValues values) {
        // A null, empty or blank customId (such as "  "), or no database, gives no query. The
        // check then answers false and the save is skipped.
        if (payload == null || payload.customId == null || payload.customId.trim().isEmpty() || DatabaseHelper.instance == null) {
            return null;
        }
        // adfp and adfc are not matched, so a creative counts as sampled for its network and
        // format whatever its presentation format. Example: customId "c1", ADMOB (1) and
        // INTERSTITIAL (2) match cid "c1", adnid "1" and adf "2", all compared as strings.
        return new DbQuery(TableSchema.SAMPLE_AD_TABLE,
                new String[]{"cid", "adnid", "adf"},
                new String[]{payload.customId,
                        String.valueOf(payload.adSdk != null ? payload.adSdk.getId() : 0),
                        String.valueOf(payload.adFormat != null ? payload.adFormat.getId() : 0)},
                DbQuery.Operator.EQUAL, null, null, 1, values);
    }
}
