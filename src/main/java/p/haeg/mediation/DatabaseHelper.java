/*
 * Wraps one SQLite database, "ah_db" at schema version 12, behind query, update, upsert and delete
 * helpers driven by DbQuery objects. Each helper holds the static LOCK while it opens the
 * database, runs its statements and closes the cursor and database. Each also catches
 * SQLiteException and returns an empty or error value instead. Rows are mapped to objects by the
 * caller's DbEntityConvertor, and the schema comes from TableSchema.
 */
package p.haeg.mediation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static DatabaseHelper instance;
	public static final Object LOCK = new Object();

	public DatabaseHelper(Context context) {
		super(context, "ah_db", null, 12);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, "ah_db", null, 12);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (LOCK) {
			createTables(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any database older than 12 is dropped and recreated, so its stored rows are lost rather
		// than migrated.
		if (oldVersion < 12) {
			synchronized (LOCK) {
				dropTables(db);
				createTables(db);
			}
		}
	}

	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new DatabaseHelper(context);
			}
		}
		return instance;
	}

	/**
	 * Returns only the first matching row; null when the query is null, matches nothing, or SQLite
	 * throws.
	 */
	public <E, T extends DbEntityConvertor<E>> E queryOne(DbQuery query, T parser) {
		if (query == null)
			return null;
		try {
			synchronized (LOCK) {
				SQLiteDatabase readable = getReadableDatabase();
				Cursor cursor = readable.query(query.getTable(),
						query.getColumns(),
						query.getSelection(),
						query.getSelectionArgs(),
						null,
						null,
						query.getOrderBy());
				if (cursor != null) {
					if (cursor.getCount() < 1) {
						cursor.close();
						readable.close();
						return null;
					}
					cursor.moveToFirst();
					E element = parser.fromCursor(cursor);
					cursor.close();
					readable.close();
					return element;
				} else {
					readable.close();
				}
			}
		} catch (SQLiteException ignore) {
		}
		return null;
	}

	public <E, T extends DbEntityConvertor<E>> List<E> queryRaw(DbQuery query, T parser) {
		List<E> list = new ArrayList<>();
		if (query == null)
			return list;
		try {
			synchronized (LOCK) {
				SQLiteDatabase readable = getReadableDatabase();
				// Unlike the other helpers, the selection string is run as the whole SQL
				// statement, and the table, columns and order fields are ignored.
				Cursor cursor = readable.rawQuery(query.getSelection(), query.getSelectionArgs());
				if (cursor != null) {
					if (cursor.getCount() < 1) {
						cursor.close();
						readable.close();
						return list;
					}
					cursor.moveToFirst();
					// Rows the parser maps to null are skipped, so the list can be shorter than
					// the cursor's count.
					for (; !cursor.isAfterLast(); cursor.moveToNext()) {
						E t = parser.fromCursor(cursor);
						if (t != null) {
							list.add(t);
						}
					}
					cursor.close();
					readable.close();
				} else {
					readable.close();
				}
			}
		} catch (SQLiteException ignore) {
		}
		return list;
	}

	public <E, T extends DbEntityConvertor<E>> List<E> queryList(DbQuery query, T parser) {
		List<E> list = new ArrayList<>();
		if (query == null)
			return list;
		try {
			synchronized (LOCK) {
				SQLiteDatabase readable = getReadableDatabase();
				Cursor cursor = readable.query(query.getTable(),
						query.getColumns(),
						query.getSelection(),
						query.getSelectionArgs(),
						null,
						null,
						query.getOrderBy(),
						query.getLimit());
				if (cursor != null) {
					if (cursor.getCount() < 1) {
						cursor.close();
						readable.close();
						return list;
					}
					cursor.moveToFirst();
					for (; !cursor.isAfterLast(); cursor.moveToNext()) {
						E t = parser.fromCursor(cursor);
						if (t != null) {
							list.add(t);
						}
					}
					cursor.close();
					readable.close();
				} else {
					readable.close();
				}
			}
		} catch (SQLiteException ignore) {
		}
		return list;
	}

	public void delete(DbQuery query) {
		if (query == null)
			return;
		try {
			synchronized (LOCK) {
				SQLiteDatabase writable = getWritableDatabase();
				Cursor cursor = writable.query(query.getTable(),
						query.getColumns(),
						query.getSelection(),
						query.getSelectionArgs(),
						null,
						null,
						null);
				// The delete runs only if the pre-check query finds at least one matching row;
				// otherwise nothing is written.
				if (cursor != null && cursor.getCount() > 0) {
					writable.delete(query.getTable(), query.getSelection(), query.getSelectionArgs());
				}
				if (cursor != null) {
					cursor.close();
				}
				writable.close();
			}
		} catch (SQLiteException ignore) {
		}
	}

	public DbWriteResult upsert(DbQuery query) {
		// ERROR is returned for a null query or when a SQLiteException is thrown before the update
		// or insert call completes.
		DbWriteResult result = DbWriteResult.ERROR;
		if (query == null)
			return result;
		try {
			synchronized (LOCK) {
				SQLiteDatabase writable = getWritableDatabase();
				Cursor cursor = writable.query(query.getTable(),
						query.getColumns(),
						query.getSelection(),
						query.getSelectionArgs(),
						null,
						null,
						null);
				// One or more matching rows means every match is updated; none means a single
				// insert of the query's values.
				if (cursor != null && cursor.getCount() >= 1) {
					writable.update(query.getTable(), query.getValues(), query.getSelection(), query.getSelectionArgs());
					result = DbWriteResult.UPDATED;
				} else {
					writable.insert(query.getTable(), null, query.getValues());
					result = DbWriteResult.INSERTED;
				}
				if (cursor != null) {
					cursor.close();
				}
				writable.close();
			}
		} catch (SQLiteException ignore) {
		}
		return result;
	}

	public final void createTables(SQLiteDatabase db) {
		// Foreign key enforcement is switched on only for a writable connection; all create
		// statements then run inside one transaction.
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
		List<String> create = TableSchema.getCreateStatements();
		db.beginTransaction();
		for (String s : create) {
			db.execSQL(s);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public long update(DbQuery query) {
		// -1 means a null query, no matching row, or an SQLiteException; otherwise this holds the
		// count returned by SQLiteDatabase.update.
		long i = -1;
		if (query == null)
			return i;
		try {
			synchronized (LOCK) {
				SQLiteDatabase writable = getWritableDatabase();
				Cursor cursor = writable.query(query.getTable(),
						query.getColumns(),
						query.getSelection(),
						query.getSelectionArgs(),
						null,
						null,
						query.getOrderBy(),
						query.getLimit());
				// The pre-check honours the query's order and limit, but the update itself applies
				// to every row matching the selection.
				if (cursor != null && cursor.getCount() > 0) {
					i = writable.update(query.getTable(), query.getValues(), query.getSelection(), query.getSelectionArgs());
				}
				if (cursor != null) {
					cursor.close();
				}
				writable.close();
			}
		} catch (SQLiteException ignore) {
		}
		return i;
	}

	public final void dropTables(SQLiteDatabase db) {
		for (String t : TableSchema.getTableNames()) {
			// IF EXISTS keeps a drop of a table that does not exist in the current database from
			// failing.
			db.execSQL("DROP TABLE IF EXISTS " + t);
		}
	}
}
