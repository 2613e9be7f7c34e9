/*
 * Base for per-entity mappers. A subclass handles one entity type in both directions and must
 * accept a null entity when building values.
 */
package p.haeg.mediation

import android.content.ContentValues
import android.database.Cursor

/**
 * Maps an entity to the values of a table row and back from the row a cursor points at.
 */
abstract class DbEntityConvertor<E> {

    abstract fun toContentValues(entity: E?): ContentValues

    /**
     * Reads the cursor's current row; null for a null or empty cursor.
     */
    abstract fun fromCursor(cursor: Cursor?): E?
}
