package p.haeg.mediation

/**
 * The database PreferenceStore.getInstance(context) opened.
 */
fun useDataBase(): DatabaseHelper = DatabaseHelper.instance
