/*
 * getTableNames and getCreateStatements list the same five tables in the same order, so the name
 * at an index belongs with the statement at that index. Both methods build a new list on every
 * call.
 */
package p.haeg.mediation;

import java.util.Arrays;
import java.util.List;

/**
 * The tables of "ah_db". The mappers read rows by column position, so each column order here
 * follows the order of its mapper: an id column first, except in uan_table.
 */
public final class TableSchema {

    public static final String LTV_TABLE = "ltv_table";
    public static final String LEVELPLAY_TABLE = "levelplay_table";
    public static final String ABNORMAL_AD_TABLE = "abnormal_ad_table";
    public static final String UAN_TABLE = "uan_table";
    public static final String SAMPLE_AD_TABLE = "sample_ad_table";

    private TableSchema() {
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding to it or removing from it throws
     * UnsupportedOperationException.
     */
    public static List<String> getTableNames() {
        return Arrays.asList(LTV_TABLE, LEVELPLAY_TABLE, ABNORMAL_AD_TABLE, UAN_TABLE, SAMPLE_AD_TABLE);
    }

    /**
     * IF NOT EXISTS lets these statements run on every open. An existing table is left as it is,
     * so a column added here never reaches a table created earlier.
     */
    public static List<String> getCreateStatements() {
        // uan_table declares no id column, so its rows are keyed only by SQLite's implicit rowid.
        // AUTOINCREMENT in the other tables keeps ids from being reused after deletes.
        return Arrays.asList(
                "CREATE TABLE IF NOT EXISTS " + LTV_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "puuid TEXT, iuuid TEXT, padf INTEGER, cid TEXT, me INTEGER, me_ver TEXT, "
                        + "an INTEGER, an_ver TEXT, lt INTEGER, dt INTEGER, ct INTEGER, clicks INTEGER, "
                        + "rev REAL, pr TEXT, blocked_triggers TEXT)",
                "CREATE TABLE IF NOT EXISTS " + LEVELPLAY_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "ad_format INTEGER, total_loaded_ads INTEGER, missed_ads INTEGER, "
                        + "initial_collection_time INTEGER, collection_time INTEGER, "
                        + "missed_instance_names TEXT, last_synced_data TEXT)",
                "CREATE TABLE IF NOT EXISTS " + ABNORMAL_AD_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "guuid TEXT, cid TEXT, uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, "
                        + "ads INTEGER, prev_seen INTEGER, last_seen INTEGER)",
                "CREATE TABLE IF NOT EXISTS " + UAN_TABLE + " (fr TEXT, me TEXT, me_ver TEXT, an TEXT, "
                        + "an_ver TEXT, desc TEXT, ah_sr TEXT, i_f INTEGER, i_d INTEGER, c_l INTEGER, "
                        + "q INTEGER, a_f INTEGER, p_a_f INTEGER, ts INTEGER)",
                "CREATE TABLE IF NOT EXISTS " + SAMPLE_AD_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "cid TEXT, adnid INTEGER, adf INTEGER, adfp INTEGER, adfc INTEGER, "
                        + "sample_time INTEGER)");
    }
}
