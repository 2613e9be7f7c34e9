/*
 * Maps a SampleAd to ContentValues keyed by column name, and reads one back from a Cursor row by
 * column position.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.samplead.SampleAd;

public class SampleAdMapper extends DbEntityConvertor<SampleAd> {

	public ContentValues toContentValues(SampleAd entity) {
		ContentValues cv = new ContentValues();
		// A null entity yields empty values rather than null.
		if (entity == null) {
			return cv;
		}

		cv.put("cid", entity.getCreativeId());
		cv.put("adnid", entity.getAdNetwork());
		cv.put("adf", entity.getAdFormat());
		cv.put("adfp", entity.getPresentationAdFormat());
		cv.put("adfc", entity.getAdFormatClass());
		cv.put("sample_time", entity.getSampleTimestamp());

		return cv;
	}

	@Override
	public SampleAd fromCursor(Cursor c) {
		// A null or empty cursor gives null. Otherwise the current row is read without moving the
		// cursor.
		if (c == null || c.getCount() < 1) {
			return null;
		}

		SampleAd sampleAd = new SampleAd();
		// Columns 1 to 6 are read by index and column 0 is skipped, so the query's column order
		// must match these positions.
		sampleAd.setCreativeId(c.getString(1));
		sampleAd.setAdNetwork(c.getInt(2));
		sampleAd.setAdFormat(c.getInt(3));
		sampleAd.setPresentationAdFormat(c.getInt(4));
		sampleAd.setAdFormatClass(c.getInt(5));
		sampleAd.setSampleTimestamp(c.getLong(6));

		return sampleAd;
	}

}
