/*
 * Keeps one SQLite row per download address (downpath is the primary key) with save path, bytes
 * downloaded, total size and a state code, so a download can resume later. All instances share one
 * static DBOpenHelper, created on the first construction from the application context. The readers
 * return a default when no row matches; save writes the whole row, while update and updateState
 * only change a row that already exists.
 */
package cc.sp.gamesdk.download.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录，以下载地址为键保存下载状态、已下载长度、文件大小和保存路径
 */
public class FileService
{
	/** 未下载 */
	public static final int STATE_NONE = -1;
	/** 暂停中 */
	public static final int STATE_PAUSE = 1002;
	/** 下载完成 */
	public static final int STATE_FINISH = 1003;
	/** 下载中 */
	public static final int STATE_DOWNLOADING = 1004;

	private static final String TABLE = "filedownlog";
	private static DBOpenHelper openHelper;

	public FileService(Context context)
	{
		// The class lock lets concurrent first constructions create only one helper; the
		// application context keeps the helper from holding an Activity.
		synchronized (FileService.class)
		{
			if (openHelper == null)
			{
				openHelper = new DBOpenHelper(context.getApplicationContext());
			}
		}
	}

	/**
	 * 下载状态，没有记录时为未下载
	 */
	public int getDownLoadState(String path)
	{
		int state = STATE_NONE;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select state from " + TABLE + " where downpath=?", new String[] { path });
		if (cursor.moveToFirst())
		{
			state = cursor.getInt(0);
		}
		cursor.close();
		return state;
	}

	/**
	 * 下载长度
	 * @return [0]已下载长度，[1]文件大小
	 */
	public int[] getDownloadLength(String path)
	{
		// Stays {0, 0} when no row matches the address.
		int[] lengths = new int[] { 0, 0 };
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select downlength, filesize from " + TABLE + " where downpath=?", new String[] { path });
		if (cursor.moveToFirst())
		{
			lengths[0] = cursor.getInt(0);
			lengths[1] = cursor.getInt(1);
		}
		cursor.close();
		return lengths;
	}

	/**
	 * 保存路径，没有记录时为null
	 */
	public String getSavePath(String path)
	{
		String savePath = null;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select savepath from " + TABLE + " where downpath=?", new String[] { path });
		if (cursor.moveToFirst())
		{
			savePath = cursor.getString(0);
		}
		cursor.close();
		return savePath;
	}

	/**
	 * 保存一条下载记录，已有记录时覆盖
	 */
	public void save(String path, String savePath, int downLength, int fileSize, int state)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("downpath", path);
		values.put("savepath", savePath);
		values.put("downlength", downLength);
		values.put("filesize", fileSize);
		values.put("state", state);
		// replace removes any row with the same downpath before inserting, so every column is
		// rewritten, not only the changed ones.
		db.replace(TABLE, null, values);
	}

	/**
	 * 更新已下载长度和文件大小
	 */
	public void update(String path, int downLength, int fileSize)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Changes nothing when no row has this downpath, so save must run first.
		db.execSQL("update " + TABLE + " set downlength=?, filesize=? where downpath=?",
				new Object[] { downLength, fileSize, path });
	}

	/**
	 * 更新下载状态
	 */
	public void updateState(String path, int state)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update " + TABLE + " set state=? where downpath=?", new Object[] { state, path });
	}

	private static class DBOpenHelper extends SQLiteOpenHelper
	{
		private static final String DBNAME = "spdownload.db";
		private static final int VERSION = 1;

		public DBOpenHelper(Context context)
		{
			super(context, DBNAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (downpath TEXT PRIMARY KEY, savepath TEXT, downlength INTEGER, filesize INTEGER, state INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Raising the version drops every stored record, so all downloads then start over.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
