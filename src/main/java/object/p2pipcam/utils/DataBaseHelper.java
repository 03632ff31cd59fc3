/*
 * Keeps the cameras in one SQLite table behind a single process-wide instance built on the
 * application context, so every screen shares one helper. fetchAllCameras returns rows in _id
 * order, which is insertion order and the order the lists show. updateCamera rewrites every row
 * whose did equals the old DID.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored cameras. Columns in order: _id, name, did, user, pwd (column 2 is the DID).
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ocam.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CAMERA = "camera";
	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";

	private static DataBaseHelper instance = null;

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two first callers cannot each build an instance; the application context
	 * keeps the helper from holding an activity.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; cursor indexes 1 to 4 elsewhere rely
		// on this column order.
		db.execSQL("CREATE TABLE " + TABLE_CAMERA
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME
				+ " TEXT, " + KEY_DID + " TEXT, " + KEY_USER + " TEXT, "
				+ KEY_PWD + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor fetchAllCameras() {
		return getReadableDatabase().query(TABLE_CAMERA, null, null, null,
				null, null, "_id");
	}

	public long addCamera(String name, String did, String user, String pwd) {
		// insert returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(TABLE_CAMERA, null,
				values(name, did, user, pwd));
	}

	public int updateCamera(String oldDid, String name, String did,
			String user, String pwd) {
		// Matching by the old DID lets an edit change the DID itself. The return value is the
		// number of rows changed: 0 when no row had that DID, and more than 1 if it was stored
		// twice.
		return getWritableDatabase().update(TABLE_CAMERA,
				values(name, did, user, pwd), KEY_DID + " = ?",
				new String[] { oldDid });
	}

	private static ContentValues values(String name, String did, String user,
			String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		return values;
	}
}
