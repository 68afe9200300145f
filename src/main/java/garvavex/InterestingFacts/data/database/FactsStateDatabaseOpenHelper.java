/*
 * Creates and versions a local SQLite file that stores a per-fact record of an id, a reading-state
 * integer and a favourite flag, all defaulting to 0. The framework calls onCreate on first open
 * and onUpgrade when the version number rises.
 */
package garvavex.InterestingFacts.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * State database helper, DB stores and restores when necessary the read/favourite states of particular facts.
 *
 */
public class FactsStateDatabaseOpenHelper extends SQLiteOpenHelper {

	public static final String TABLE_FACTS_STATE = "factsState";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STATE = "readingState";
	public static final String COLUMN_FAVOURITE = "favourite";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_FACTS_STATE + "(" +
	COLUMN_ID + " integer NOT NULL DEFAULT(0), " +
	COLUMN_STATE + " integer NOT NULL DEFAULT(0), " +
	COLUMN_FAVOURITE + " integer NOT NULL DEFAULT(0) );";

	private static final String DATABASE_NAME = "factsInfo.db";
	/**
	 * Raising this value makes the next open run onUpgrade, which discards every stored state.
	 */
	private static final int DATABASE_VERSION = 1;

	public FactsStateDatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(FactsStateDatabaseOpenHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Dropping and then recreating leaves an empty table, so read and favourite marks are lost
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FACTS_STATE);
		onCreate(db);
	}

}
