/*
 * Converts LtvAd records to and from database rows. toContentValues writes each field under a
 * short column key and stores the blocked-trigger set as a Gson JSON string. fromCursor reads the
 * same fields back by fixed column position from the cursor's current row, starting at position 1,
 * and parses that JSON string back into a set of integers.
 */
package com.mibefen.sdk.storage.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.ltv.LtvAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

import p.haeg.mediation.ErrorLogger;
import p.haeg.mediation.DbEntityConvertor;

public class DataConvertorLtvAd extends DbEntityConvertor<LtvAd> {
    /**
     * One Gson instance serves both directions, so the JSON written for blocked_triggers is parsed
     * back by the same configuration.
     */
    public final Gson gson = new GsonBuilder().create();

    @Override
    public ContentValues toContentValues(LtvAd ltvAd) {
        ContentValues contentValues = new ContentValues();
        // A null ad yields an empty ContentValues, not null.
        if (ltvAd != null) {
            contentValues.put("puuid", ltvAd.getPimp_id());
            contentValues.put("iuuid", ltvAd.getImp_id());
            contentValues.put("padf", ltvAd.getPadf());
            contentValues.put("cid", ltvAd.getCreative_id());
            contentValues.put("me", ltvAd.getMediation());
            contentValues.put("me_ver", ltvAd.getMediation_ver());
            contentValues.put("an", ltvAd.getAd_network());
            contentValues.put("an_ver", ltvAd.getAd_network_ver());
            contentValues.put("lt", ltvAd.getAd_loaded_ts());
            contentValues.put("dt", ltvAd.getAd_display_ts());
            contentValues.put("ct", ltvAd.getAd_close_ts());
            contentValues.put("clicks", ltvAd.getAd_clicks());
            contentValues.put("rev", ltvAd.getRevenue());
            contentValues.put("pr", ltvAd.getPrecision());
            try {
                // If serialization throws JsonIOException, the error is logged and only the
                // blocked_triggers key is missing; every other field is still returned.
                contentValues.put(
                        "blocked_triggers", gson.toJson(ltvAd.getBlocked_triggers()));
            } catch (JsonIOException e) {
                ErrorLogger.logError(e);
            }
        }
        return contentValues;
    }

    @Override
    public LtvAd fromCursor(Cursor cursor) {
        LtvAd ltvAd = null;
        // A null or empty cursor returns null. The cursor is never moved here, so the caller must
        // already have it positioned on a row.
        if (cursor != null && cursor.getCount() >= 1) {
            ltvAd = new LtvAd();
            // Positions 1 to 15 must follow the table's column order, which matches the key order
            // in toContentValues. Position 0 is never read.
            ltvAd.setPimp_id(cursor.getString(1));
            ltvAd.setImp_id(cursor.getString(2));
            ltvAd.setPadf(cursor.getInt(3));
            ltvAd.setCreative_id(cursor.getString(4));
            ltvAd.setMediation(cursor.getInt(5));
            ltvAd.setMediation_ver(cursor.getString(6));
            ltvAd.setAd_network(cursor.getInt(7));
            ltvAd.setAd_network_ver(cursor.getString(8));
            ltvAd.setAd_loaded_ts(cursor.getLong(9));
            ltvAd.setAd_display_ts(cursor.getLong(10));
            ltvAd.setAd_close_ts(cursor.getLong(11));
            ltvAd.setAd_clicks(cursor.getInt(12));
            ltvAd.setRevenue(cursor.getDouble(13));
            ltvAd.setPrecision(cursor.getString(14));
            try {
                // The TypeToken captures the generic Set<Integer> type, which Gson cannot get from
                // a plain class literal.
                Type collectionType = new TypeToken<Set<Integer>>() {
                }.getType();
                // Any failure while reading or parsing this column is swallowed. The ad is then
                // returned with blocked triggers unset and every other field filled.
                Set<Integer> age = gson.fromJson(cursor.getString(15), collectionType);
                ltvAd.setBlocked_triggers(age);
            }catch (Exception ignored){

            }
        }
        return ltvAd;
    }
}
