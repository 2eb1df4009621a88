// Stand-in for RxDownload2's DataBaseHelper (not served): the download records, kept in the app's
// SQLite database so that they last across restarts. Values go in as parameters.
package zlc.season.rxdownload2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "download_record";
    private static final String[] COLUMNS = {"url", "save_name", "save_path", "download_size", "total_size",
            "is_chunked", "flag", "extra1", "extra2", "extra3", "extra4"};

    private static DataBaseHelper singleton;

    private final Context context;

    private DataBaseHelper(Context context) {
        super(context, "rxdownload.db", null, 1);
        this.context = context;
    }

    public static synchronized DataBaseHelper getSingleton(Context context) {
        if (singleton == null || singleton.context != context.getApplicationContext()) {
            singleton = new DataBaseHelper(context.getApplicationContext());
        }
        return singleton;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, save_name TEXT, save_path TEXT,"
                + " download_size INTEGER, total_size INTEGER, is_chunked INTEGER, flag INTEGER,"
                + " extra1 TEXT, extra2 TEXT, extra3 TEXT, extra4 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the record, or updates the one with its url. */
    public synchronized void save(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("url", record.getUrl());
        values.put("save_name", record.getSaveName());
        values.put("save_path", record.getSavePath());
        values.put("download_size", record.getStatus().getDownloadSize());
        values.put("total_size", record.getStatus().getTotalSize());
        values.put("is_chunked", record.getStatus().isChunked ? 1 : 0);
        values.put("flag", record.getFlag());
        values.put("extra1", record.getExtra1());
        values.put("extra2", record.getExtra2());
        values.put("extra3", record.getExtra3());
        values.put("extra4", record.getExtra4());
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "url=?", new String[]{record.getUrl()}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    /** The record of the url, or null. */
    public synchronized DownloadRecord read(String url) {
        List<DownloadRecord> records = query("url=?", new String[]{url});
        return records.isEmpty() ? null : records.get(0);
    }

    /** The records whose extra4 (the user id) is the given one, oldest first. */
    public synchronized List<DownloadRecord> readAll(String extra4) {
        return extra4 == null ? query("extra4 IS NULL", null) : query("extra4=?", new String[]{extra4});
    }

    public synchronized void delete(String url) {
        getWritableDatabase().delete(TABLE, "url=?", new String[]{url});
    }

    /** Records left waiting or started when the app stopped are paused: nothing downloads them now. */
    public synchronized void pauseUnfinished() {
        ContentValues values = new ContentValues();
        values.put("flag", DownloadFlag.PAUSED);
        getWritableDatabase().update(TABLE, values, "flag=? OR flag=?",
                new String[]{String.valueOf(DownloadFlag.WAITING), String.valueOf(DownloadFlag.STARTED)});
    }

    private List<DownloadRecord> query(String selection, String[] args) {
        List<DownloadRecord> records = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                DownloadRecord r = new DownloadRecord();
                r.setUrl(c.getString(0));
                r.setSaveName(c.getString(1));
                r.setSavePath(c.getString(2));
                r.setStatus(new DownloadStatus(c.getInt(5) == 1, c.getLong(3), c.getLong(4)));
                r.setFlag(c.getInt(6));
                r.setExtra1(c.getString(7));
                r.setExtra2(c.getString(8));
                r.setExtra3(c.getString(9));
                r.setExtra4(c.getString(10));
                records.add(r);
            }
        } finally {
            c.close();
        }
        return records;
    }
}
