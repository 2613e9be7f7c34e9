/*
 * Converts AggAbNormalAd records to and from database rows. toContentValues writes nine named
 * columns, and fromCursor reads the same nine values back by position from the cursor's current
 * row.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AbNormalAdMapper extends DbEntityConvertor<AggAbNormalAd> {

    @Override
    public ContentValues toContentValues(AggAbNormalAd object) {
        ContentValues cv = new ContentValues();
        // A null record produces an empty ContentValues instead of throwing, so an insert with it
        // carries no columns.
        if (object == null) {
            return cv;
        }
        cv.put("guuid", object.getGUuid());
        cv.put("cid", object.getCid());
        cv.put("uid", object.getUid());
        cv.put("adt", object.getAdt());
        cv.put("adf", object.getAdf());
        cv.put("adfc", object.getAdfc());
        cv.put("ads", object.getNumberOfAds());
        cv.put("prev_seen", object.getPreviousSeen());
        cv.put("last_seen", object.getLastSeen());
        return cv;
    }

    @Override
    public AggAbNormalAd fromCursor(Cursor cursor) {
        // The cursor is not moved here, so the caller must position it first; an empty or null
        // cursor yields null. Column 0 is not read, and indexes 1 to 9 must follow the table's
        // column order, guuid first and last_seen last.
        if (cursor != null && cursor.getCount() >= 1) {
            AggAbNormalAd result = new AggAbNormalAd();
            result.setGUuid(cursor.getString(1));
            result.setCid(cursor.getString(2));
            result.setUid(cursor.getString(3));
            result.setAdt(cursor.getInt(4));
            result.setAdf(cursor.getInt(5));
            result.setAdfc(cursor.getInt(6));
            result.setNumberOfAds(cursor.getInt(7));
            result.setPreviousSeen(cursor.getLong(8));
            result.setLastSeen(cursor.getLong(9));
            return result;
        } else {
            return null;
        }
    }

}
