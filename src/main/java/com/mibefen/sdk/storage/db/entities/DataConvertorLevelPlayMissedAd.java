/*
 * Converts LevelPlay missed-ad records to ContentValues for writing and rebuilds them from a
 * Cursor row for reading. Writing keys each value by column name, but reading goes by position.
 * Adding or reordering a column therefore means changing both methods together. One shared Gson
 * handles the single list-valued field in both directions.
 */
package com.mibefen.sdk.storage.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import p.haeg.mediation.DbEntityConvertor;
import p.haeg.mediation.LevelPlayMissedAdData;

/**
 * Maps a LevelPlayMissedAdData to and from a levelplay_table row; the instance names are stored as
 * a JSON array. fromCursor skips index 0 (the id) and reads the columns in the order written here.
 */
public class DataConvertorLevelPlayMissedAd extends DbEntityConvertor<LevelPlayMissedAdData> {
    /**
     * Shared by both directions, so a list written as JSON here is read back with the same
     * settings.
     */
    public final Gson gson = new GsonBuilder().create();

    @Override
    public ContentValues toContentValues(LevelPlayMissedAdData data) {
        ContentValues contentValues = new ContentValues();
        // A null record yields empty ContentValues instead of an exception.
        if (data != null) {
            contentValues.put("ad_format", data.getAdFormat());
            contentValues.put("total_loaded_ads", data.getTotalLoadedAdCounter());
            contentValues.put("missed_ads", data.getMissedAdCounter());
            contentValues.put("initial_collection_time", data.getInitialDataCollectionTime());
            contentValues.put("collection_time", data.getTimeOfDataCollection());
            // The list is stored as JSON text; a null list is written as the text null, which
            // reads back as a null list.
            contentValues.put("missed_instance_names", gson.toJson(data.getMissedAdInstanceNameList()));
            contentValues.put("last_synced_data", data.getLastSyncedData());
        }
        return contentValues;
    }

    @Override
    public LevelPlayMissedAdData fromCursor(Cursor cursor) {
        // A null or empty cursor gives null. No move is made here, so the cursor must already sit
        // on the row to read.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        LevelPlayMissedAdData data = new LevelPlayMissedAdData();
        // Each getter's type matches what toContentValues stored: ints for the format and the two
        // counters, longs for the two times.
        data.setAdFormat(cursor.getInt(1));
        data.setTotalLoadedAdCounter(cursor.getInt(2));
        data.setMissedAdCounter(cursor.getInt(3));
        data.setInitialDataCollectionTime(cursor.getLong(4));
        data.setTimeOfDataCollection(cursor.getLong(5));
        // The anonymous TypeToken subclass keeps the generic List<String> type, so Gson builds a
        // list of strings and not of untyped objects.
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        List<String> names = gson.fromJson(cursor.getString(6), listType);
        // A null column or JSON null leaves the record's own default list in place rather than
        // setting null.
        if (names != null) {
            data.setMissedAdInstanceNameList(names);
        }
        data.setLastSyncedData(cursor.getString(7));
        return data;
    }
}
