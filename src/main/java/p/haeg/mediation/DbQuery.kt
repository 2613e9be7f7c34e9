/*
 * Holds the parts of one table access and renders them as the strings an SQL query needs:
 * selection, selection args, order by and limit.
 */
package p.haeg.mediation

import android.content.ContentValues

/**
 * One access to a table. The WHERE clause compares each of columnName with the value at the same
 * place in columnValue, joined by AND; the values go in as selection args. dbFlag names the
 * column to order by (in criteria order) and dm holds the values a write stores.
 */
class DbQuery(
    private val tableName: String,
    private val columnName: Array<String>? = null,
    private val columnValue: Array<String>? = null,
    private val operator: Operator = Operator.EQUAL,
    private val criteria: SortOrder? = null,
    private val dbFlag: String? = null,
    private val limit: Int? = null,
    private val dm: ContentValues? = null
) {

    /**
     * BETWEEN takes the columns in pairs: the first of a pair is the lower bound, the second the
     * upper bound, both included.
     */
    enum class Operator {
        EQUAL,
        NOT_EQUAL,
        BETWEEN
    }

    enum class SortOrder(val sql: String) {
        ASCENDING("ASC")
    }

    fun getTable(): String = tableName

    /**
     * Whole rows are read, as the mappers read columns by position.
     */
    fun getColumns(): Array<String>? = null

    fun getSelection(): String? {
        val columns = columnName ?: return null
        // For example, columns [a, b] with EQUAL give "a = ? AND b = ?", and with BETWEEN, [ts,
        // ts] give "ts >= ? AND ts <= ?". A null columnName gives no selection, and an empty one
        // gives an empty string.
        return columns.indices.joinToString(" AND ") { i ->
            val sign = when (operator) {
                Operator.EQUAL -> "="
                Operator.NOT_EQUAL -> "!="
                Operator.BETWEEN -> if (i % 2 == 0) ">=" else "<="
            }
            "${columns[i]} $sign ?"
        }
    }

    fun getSelectionArgs(): Array<String>? = columnValue

    /**
     * dbFlag "ts" with ASCENDING gives "ts ASC", and without criteria just "ts". Without dbFlag
     * there is no ordering, even if criteria is set.
     */
    fun getOrderBy(): String? = dbFlag?.let { column -> criteria?.let { "$column ${it.sql}" } ?: column }

    fun getLimit(): String? = limit?.toString()

    fun getValues(): ContentValues? = dm
}
