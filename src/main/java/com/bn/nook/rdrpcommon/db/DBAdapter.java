package com.bn.nook.rdrpcommon.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * Opens a database whose whole schema is one semicolon-separated script, and reruns that script
 * whenever the stored version differs from the expected one.
 */
public class DBAdapter extends SQLiteOpenHelper {
	/** Internal Volume identifier */
	public static final String INTERNAL_VOLUME = "internal";

	private static final String LOG_TAG = "DBAdapter";
	private static final String DATABASE_PATH_LOCAL = "";

	private int dbVersion;
	private String dbDatabaseName;
	private String dbSchema;
	private SQLiteDatabase db;
	private String dbPathToUse;

	private boolean newVersion = false;
	private boolean isInitializing = false;

	public DBAdapter(Context ctx, int dbVersion, String dbName,
			String dbSchema, boolean useLocal) {
		super(ctx, dbName, null, dbVersion);

		// Initialize global variable.
		this.dbVersion = dbVersion;
		this.dbDatabaseName = dbName;
		this.dbSchema = dbSchema;
		this.dbPathToUse = DATABASE_PATH_LOCAL + dbName;
	}

	/**
	 * A non-null dbVersion replaces the constructor's version. Errors are only logged, so callers
	 * must check isOpened() to learn whether opening worked.
	 */
	public synchronized void openDb(Integer dbVersion) throws SQLException,
			Exception {
		try {
			// open database to writable mode.
			db = getWritableDatabase();

			if (dbVersion != null)
				this.dbVersion = dbVersion.intValue();

			// The helper has already matched the constructor's version; this catches a different
			// version passed in here.
			if (this.dbVersion != db.getVersion())
				onCreate(db);
		} catch (Exception ex) {
			// An exception occurred
			Log.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Runs every schema statement in one transaction, then stamps the version. newVersion is set
	 * even if the script fails.
	 */
	public void onCreate(SQLiteDatabase db) {
		SQLiteDatabase inTransaction = null;
		try {
			// Set the flag indicating that new DB was created.
			newVersion = true;

			// When the helper calls this during getWritableDatabase, this.db is not yet assigned,
			// so the helper's instance is taken.
			if (this.db == null)
				this.db = db;

			this.db.beginTransaction();
			inTransaction = this.db;
			// Splitting on ';' forbids semicolons inside literals or trigger bodies. Empty and
			// whitespace-only pieces, such as the one after a final ';', are skipped.
			String[] statments = dbSchema.split(";");

			for (int i = 0; i < statments.length; i++) {
				if (statments[i].trim().length() == 0)
					continue;
				SQLiteStatement st = this.db.compileStatement(statments[i]);
				st.execute();
			}

			// Set the db version to last one.
			this.db.setVersion(this.dbVersion);

			// Reached only if every statement ran; otherwise endTransaction rolls the whole script
			// back.
			this.db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Log.e(LOG_TAG, sqle.getMessage());
			// With db cleared, isOpened() returns false and the transaction methods throw until
			// the database is opened again. The transaction begun above still ends in finally.
			this.db = null;
			throw sqle;
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage());
			this.db = null;
		} finally {
			if (inTransaction != null)
				inTransaction.endTransaction();
		}
	}

	/**
	 * There is no migration: the full schema script is rerun for any version change.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

		// recreate Database
		onCreate(db);
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	public synchronized boolean isNewVersion() {
		return newVersion;
	}

	/**
	 * Begins only when no transaction is active, so repeated calls share one transaction instead
	 * of nesting.
	 */
	public synchronized void beginTransaction() {
		if (db == null)
			throw new SQLException(
					"Database must be opened before begin transaction!");

		if (!db.inTransaction())
			db.beginTransaction();
	}

	public synchronized void endTransaction() {
		if (db == null)
			throw new SQLException(
					"Database must be opened before end transaction!");

		if (db.inTransaction())
			db.endTransaction();
	}

	/**
	 * Only marks success; the commit itself happens in endTransaction().
	 */
	public synchronized void commitTransaction() {
		if (db == null)
			throw new SQLException(
					"Database must be opened before commit transaction!");

		if (db.inTransaction())
			db.setTransactionSuccessful();
	}

	/**
	 * Clearing db makes the transaction methods throw until openDb runs again.
	 */
	public synchronized void close() {
		if (db != null)
			db.close();
		db = null;
	}

	public synchronized boolean isOpened() {
		boolean res = false;

		if (db != null)
			res = db.isOpen();

		return res;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public String getDbDatabaseName() {
		return dbDatabaseName;
	}

	public String getDbSchema() {
		return dbSchema;
	}
}
