/*
 * Opens the ready-made facts database that SQLiteAssetHelper copies from the app's assets.
 */
package garvavex.InterestingFacts.data.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Open helper queries the ready-to-use database.
 *
 */
public class FactsDatabaseOpenHelper extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "facts";

	private static final int DATABASE_VERSION = 5;

	public FactsDatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Forcing upgrade at the current version replaces an older installed copy with the bundled
		// one.
		setForcedUpgrade(DATABASE_VERSION);
	}

}
