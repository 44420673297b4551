/*
 * Keeps the app's local SQLite store of settings, remote key codes, channel-to-remote id mappings
 * with their aliases, and a log of user actions, behind one shared helper. Callers get the single
 * instance from getInstance, which opens the database file; onCreate builds the four tables on
 * first use. Each public method is synchronized on that instance, opens the database itself, does
 * its work, and closes it before returning, so calls need no particular order. Bulk writes run in
 * one transaction and report success as a boolean, while lookups return null, -1 or an empty list
 * when nothing matches or a query fails.
 */
package com.welrozo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welrozo.urc.restclient.Key;
import com.welrozo.urc.restclient.PidMapping;
import com.welrozo.urc.restclient.UserActionInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalDBManager extends SQLiteOpenHelper {

	/**
	 * Gates only the verbose and debug logs; errors are logged with Log.e whatever its value.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "LocalDBManager";
	/**
	 * The one shared helper; getInstance creates it lazily under the class lock, so concurrent
	 * first calls still build just one.
	 */
	private static LocalDBManager sInstance;

	private static final String DATABASE_NAME = "localdb.db";
	/**
	 * onUpgrade only logs, so raising this number changes no table.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String SETTINGS_TABLE = "settings";
	private static final String PID_TABLE = "pid";
	private static final String IR_CODE_TABLE = "ir_code";
	private static final String USER_ACTIONS_INFO_TABLE = "user_actions_info";

	public static synchronized LocalDBManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocalDBManager(context);
		}
		return sInstance;
	}

	private LocalDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Settings keep one row per key, since key is the primary key; getSettingValue relies on
		// this to read at most one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE
				+ "(key TEXT PRIMARY KEY, value TEXT)");
		// One row per alias: a mapping with aliases a and b gives two rows sharing channel_id,
		// remote_id and name, which is why the lookups take the first matching row.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ PID_TABLE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT, remote_id INTEGER, name TEXT, aliasArray TEXT)");
		// key_value is the primary key, so inserting a key value that is already present throws.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + IR_CODE_TABLE
				+ "(key_value TEXT PRIMARY KEY, key_id TEXT, key_type TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ USER_ACTIONS_INFO_TABLE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ts TEXT, action TEXT, action_params TEXT)");
		if (DEBUG)
			Log.d(TAG, "onCreate called");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DEBUG)
			Log.d(TAG, "onUpgrade called");
	}

	/**
	 * Appends the keys in one transaction. A duplicate key_value, whether already stored or
	 * repeated within the list, throws; the catch returns false, and endTransaction, reached
	 * without setTransactionSuccessful, rolls back every insert of this call. An empty list
	 * returns false without touching the database.
	 */
	public synchronized boolean addKeysToLocalDB(List<Key> keyList) {
		if (keyList.size() == 0) {
			if (DEBUG)
				Log.d(TAG, "addKeysToLocalDB: keyList.size() == 0");
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			for (Key key : keyList) {
				db.execSQL("INSERT INTO " + IR_CODE_TABLE + " VALUES(?, ?, ?)",
						new Object[] { key.getKeyValue(), key.getName(),
								key.getKeyType() });
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addKeysToLocalDB: " + e.getLocalizedMessage());
			return false;
		} finally {
			// db stays null only when getWritableDatabase itself failed, in which case there is no
			// transaction to end.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Replaces the whole key table: the delete and the inserts share one transaction, so if any
	 * insert fails the old keys stay as they were and false is returned.
	 */
	public synchronized boolean updateKeysToLocalDB(List<Key> keyList) {
		if (keyList.size() == 0) {
			if (DEBUG)
				Log.d(TAG, "updateKeysToLocalDB: keyList.size() == 0");
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.execSQL("DELETE FROM " + IR_CODE_TABLE);
			for (Key key : keyList) {
				db.execSQL("INSERT INTO " + IR_CODE_TABLE + " VALUES(?, ?, ?)",
						new Object[] { key.getKeyValue(), key.getName(),
								key.getKeyType() });
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "updateKeysToLocalDB: " + e.getLocalizedMessage());
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Appends mappings; each alias becomes its own row, and a mapping without aliases stores its
	 * name in the aliasArray column so lookupPidByName still finds it through the alias match. The
	 * null first value lets AUTOINCREMENT assign _id. Any failure rolls back the whole list.
	 */
	public synchronized boolean addPidsToLocalDB(List<PidMapping> pidList) {
		if (pidList.size() == 0) {
			if (DEBUG)
				Log.d(TAG, "addPidsToLocalDB: pidList.size() == 0");
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			for(int i = 0 ;i < pidList.size();i++ ){
				PidMapping pid = pidList.get(i);
				List<String> aliasArray = pid.getAlias();
				if (aliasArray.size() == 0) {
					db.execSQL("INSERT INTO " + PID_TABLE
							+ " VALUES(null, ?, ?, ?, ?)", new Object[] { pid.getChannelId(),
							pid.getRemoteId(), pid.getName(), pid.getName() });
				} else {
					for (int j = 0; j < aliasArray.size(); j++) {
						db.execSQL("INSERT INTO " + PID_TABLE
								+ " VALUES(null, ?, ?, ?, ?)",
								new Object[] { pid.getChannelId(),
										pid.getRemoteId(), pid.getName(),
										aliasArray.get(j) });
					}
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addPidsToLocalDB: " + e.getLocalizedMessage());
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Same alias expansion as addPidsToLocalDB, but clears the table first within the same
	 * transaction, so a failure leaves the previous mappings in place. A null list is also
	 * refused.
	 */
	public synchronized boolean updatePidsToLocalDB(List<PidMapping> pidList) {
		if (pidList == null || pidList.size() == 0) {
			if (DEBUG)
				Log.d(TAG, "addPidsToLocalDB: pidList == null or pidList.size() == 0");
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.execSQL("DELETE FROM " + PID_TABLE);
			for(int i = 0 ;i < pidList.size();i++ ){
				PidMapping pid = pidList.get(i);
				List<String> aliasArray = pid.getAlias();
				if (aliasArray.size() == 0) {
					db.execSQL("INSERT INTO " + PID_TABLE
							+ " VALUES(null, ?, ?, ?, ?)", new Object[] { pid.getChannelId(),
							pid.getRemoteId(), pid.getName(), pid.getName() });
				} else {
					for (int j = 0; j < aliasArray.size(); j++) {
						db.execSQL("INSERT INTO " + PID_TABLE
								+ " VALUES(null, ?, ?, ?, ?)",
								new Object[] { pid.getChannelId(),
										pid.getRemoteId(), pid.getName(),
										aliasArray.get(j) });
					}
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "updatePidsToLocalDB: " + e.getLocalizedMessage());
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Returns remote_id of the first row whose name or alias equals the given text, or null when
	 * none matches or the query fails; with several matching rows, the one returned depends on
	 * SQLite's row order.
	 */
	public synchronized Integer lookupPidByName(String name) {
		Integer pid = null;
		SQLiteDatabase db = null;
		if (DEBUG)
			Log.v(TAG, "lookup name: " + name);
		try {
			db = getReadableDatabase();
			final String[] columns = { "remote_id" };
			String selection = "name=? OR aliasArray=?";
			final String[] selectionArgs = { name, name };
			final String groupBy = null;
			final String having = null;
			final String orderBy = null;

			final Cursor c = db.query(PID_TABLE, columns, selection,
					selectionArgs, groupBy, having, orderBy);
			if (c.moveToNext()) {
				pid = c.getInt(0);
				if (DEBUG)
					Log.v(TAG, "pid: " + pid);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		} finally {
			// Every method closes the shared database when it finishes; the methods are
			// synchronized, so no other thread is using it then.
			if (db != null)
				db.close();
		}
		return pid;
	}

	/**
	 * Returns the name of the first row for that remote id, or null. The id is bound as text, but
	 * the column's INTEGER affinity makes SQLite compare it as a number, so 5 still matches rows
	 * holding 5.
	 */
	public synchronized String lookupNameByPid(int pid) {
		if (DEBUG)
			Log.v(TAG, "lookupNameByPid: " + pid);
		String name = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			final String[] columns = { "name" };
			String selection = "remote_id=?";
			final String[] selectionArgs = { String.valueOf(pid) };
			final String groupBy = null;
			final String having = null;
			final String orderBy = null;
			final Cursor c = db.query(PID_TABLE, columns, selection,
					selectionArgs, groupBy, having, orderBy);
			if (c.moveToNext()) {
				name = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "lookupNameByPid: " + e.getLocalizedMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return name;
	}

	/**
	 * Adds one alias row for an existing mapping outside any transaction. Unlike the other methods
	 * it catches nothing, so a failure reaches the caller, though finally still closes the
	 * database.
	 */
	synchronized void updateUserPid(PidMapping pid, String alias) {
		SQLiteDatabase db = getReadableDatabase();
		try {
			db.execSQL("INSERT INTO " + PID_TABLE + " VALUES( null,?, ?, ?,?)",
					new Object[] { pid.getChannelId(), pid.getRemoteId(),
							pid.getName(), alias });
		} finally {
			db.close();
		}
	}

	/**
	 * Reads every key row, relying on the column order key_value, key_id, key_type from onCreate;
	 * key_id is loaded into the Key's name. Returns an empty list when the table is empty; on an
	 * error the list holds only the rows read before it.
	 */
	public synchronized List<Key> checkoutKeyList() {
		if (DEBUG)
			Log.v(TAG, "checkoutKeyList: ");
		List<Key> keyList = new ArrayList<Key>();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			final Cursor c = db.rawQuery("SELECT * FROM " + IR_CODE_TABLE,
					null);
				while (c.moveToNext()) {
					Key key = new Key();
					key.setKeyValue(c.getString(0));
					key.setName(c.getString(1));
					key.setKeyType(c.getString(2));
					keyList.add(key);
				}
		   c.close();
		} catch (Exception e) {
			Log.e(TAG, "checkoutKeyList: " + e.getLocalizedMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return keyList;
	}

	/**
	 * Logs one user action; the action is stored by its toString text, which
	 * checkoutUserActionsInfo turns back with ActionType.valueOf, so that text must equal the enum
	 * constant's name.
	 */
	public synchronized boolean addUserActionsInfo(UserActionInfo userActionInfo) {
		if (DEBUG)
			Log.v(TAG, "addUserActionsInfo: ");
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("ts", userActionInfo.getTimestamp());
			cv.put("action", userActionInfo.getAction().toString());
			cv.put("action_params", userActionInfo.getActionParams());
			db.insert(USER_ACTIONS_INFO_TABLE, null, cv);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addUserActionsInfo: " + e.getLocalizedMessage());
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	public synchronized List<UserActionInfo> checkoutUserActionsInfo() {
		if (DEBUG)
			Log.v(TAG, "checkoutUserActionsInfo: ");
		List<UserActionInfo> userActionInfoList = new ArrayList<UserActionInfo>();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			final Cursor c = db.rawQuery("SELECT * FROM "
					+ USER_ACTIONS_INFO_TABLE, null);
			while (c.moveToNext()) {
				UserActionInfo userActionInfo = new UserActionInfo();
				// Column 0 is the _id, which is skipped; ts, action and action_params follow in
				// onCreate order.
				userActionInfo.setTimestamp(c.getString(1));
				// valueOf throws on stored text that names no constant; the catch then leaves the
				// list with the actions read before that row.
				userActionInfo.setAction(UserActionInfo.ActionType.valueOf(c.getString(2)));
				userActionInfo.setActionParams(c.getString(3));
				userActionInfoList.add(userActionInfo);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "checkoutUserActionsInfo: " + e.getLocalizedMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return userActionInfoList;
	}

	/**
	 * Clears every stored action; returns false only if the database cannot be opened or the
	 * delete throws.
	 */
	public synchronized boolean deleteAllUserActionInfo() {
		if (DEBUG)
			Log.v(TAG, "deleteAllUserActionInfo: ");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL("DELETE FROM " + USER_ACTIONS_INFO_TABLE);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "deleteAllUserActionInfo: " + e.getLocalizedMessage());
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public synchronized Integer getMaxPID() {
		if (DEBUG)
			Log.v(TAG, "getMaxPID: ");
		// Stays -1 when the table is empty or the query fails.
		Integer maxpid = -1;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			String[] dbColumns = { "remote_id" };
			// rows sorted ascending by remote_id, so the last row holds the maximum
			Cursor cursor = db.query(PID_TABLE, dbColumns, null, null, null,
					null, "remote_id");
			if (cursor.moveToLast()) {
				maxpid = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getMaxPID: " + e.getLocalizedMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return maxpid;
	}

	public synchronized String getSettingValue(String key) {
		if (DEBUG)
			Log.v(TAG, "getSettingValue: ");
		String value = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			final String[] columns = { "key", "value" };
			final String selection = "key=?";
			final String[] selectionArgs = { key };

			final String groupBy = null;
			final String having = null;
			final String orderBy = null;

			final Cursor c = db.query(SETTINGS_TABLE, columns, selection,
					selectionArgs, groupBy, having, orderBy);

			// key is the primary key, so at most one row matches; column 1 is value, and null is
			// returned when the key is absent.
			if (c.moveToFirst()) {
				value = c.getString(1);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getSettingValue: " + e.getLocalizedMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return value;
	}

	public synchronized void setSettingValue(String key, String value) {
		if (DEBUG)
			Log.v(TAG, "setSettingValue: ");
		// A null key or value is ignored silently, so a setting can't be cleared through this
		// method.
		if (key == null || value == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// The lookup and the following update or insert share one transaction, so they are
			// applied together or not at all.
			db.beginTransaction();
			final String[] columns = { "key", "value" };
			final String selection = "key=?";
			final String[] selectionArgs = { key };

			final String groupBy = null;
			final String having = null;
			final String orderBy = null;

			final Cursor c = db.query(SETTINGS_TABLE, columns, selection,
					selectionArgs, groupBy, having, orderBy);

			// An existing key gets only its value overwritten; a new key gets a fresh row. For
			// example, setting the same key twice first inserts a row, then updates that row.
			if (c.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("value", value);
				db.update(SETTINGS_TABLE, values, "key=?",
						new String[] { key });
			} else {
				ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("value", value);
				db.insert(SETTINGS_TABLE, null, values);
			}
			c.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "setSettingValue: " + e.getLocalizedMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
}
