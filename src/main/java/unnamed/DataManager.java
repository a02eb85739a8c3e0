/*
 * A process-wide SQLite helper for five tables with one schema: an autoincrement _id and an
 * account text column, with file_info also storing origin_path. Reads load every row of a table in
 * _id order into new entities. Updates rewrite a row's account, and origin_path for files, matched
 * by _id, so an entity needs the id it got from a read. The mock_space and pending_sync flags are
 * stored in prefs, not in the database.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.db.entity.AccountEntity;
import com.zalvatra.anzenbokusu.db.entity.FileInfo;
import com.zalvatra.anzenbokusu.db.entity.HideApp;
import com.zalvatra.anzenbokusu.db.entity.IntruderShoot;
import com.zalvatra.anzenbokusu.db.entity.Note;
import com.zalvatra.anzenbokusu.db.entity.SafeBox;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * 数据管理：加密箱、加密文件、入侵者记录、隐藏应用和笔记各一张表，每行记着所属账户
 */
public class DataManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "anzenbokusu.db";
    private static final String[] TABLES = {"safe_box", "file_info", "intruder_shoot", "hide_app", "note"};
    /**
     * Replaced in getInstance whenever App returns a different context object from the one the
     * helper was built with.
     */
    private static DataManager sInstance;
    private final Context context;

    private DataManager(Context context) {
        // Schema version 1; the tables are created by onCreate the first time the database is
        // opened.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized DataManager getInstance() {
        if (sInstance == null || sInstance.context != App.getAppContext()) {
            sInstance = new DataManager(App.getAppContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Only file_info gets the extra column. For it the statement is CREATE TABLE file_info
            // (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, origin_path TEXT), while the
            // note table ends right after account TEXT.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT"
                    + ("file_info".equals(table) ? ", origin_path TEXT)" : ")"));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 伪装空间：用伪装密码解锁后只显示伪装的数据 */
    public static void setMockSpace(boolean mockSpace) {
        PrefsUtils.putBoolean("mock_space", mockSpace);
    }

    /** 是否还有数据等待同步到登录的账户 */
    public static void setPendingSync(boolean pendingSync) {
        PrefsUtils.putBoolean("pending_sync", pendingSync);
    }

    public List<SafeBox> getSafeBoxes() {
        return query("safe_box", SafeBox::new);
    }

    public void updateSafeBox(SafeBox safeBox) {
        // The empty values are filled with account inside update, so only the account column is
        // rewritten.
        update("safe_box", safeBox, new ContentValues());
    }

    public List<FileInfo> getFileInfos() {
        return query("file_info", FileInfo::new);
    }

    public void updateFileInfo(FileInfo fileInfo) {
        ContentValues values = new ContentValues();
        // origin_path is put in before update adds account, so a file row rewrites both columns.
        values.put("origin_path", fileInfo.getOriginPath());
        update("file_info", fileInfo, values);
    }

    public List<IntruderShoot> getIntruderShoots() {
        return query("intruder_shoot", IntruderShoot::new);
    }

    public void updateIntruderShoot(IntruderShoot intruderShoot) {
        update("intruder_shoot", intruderShoot, new ContentValues());
    }

    public List<HideApp> getHideApps() {
        return query("hide_app", HideApp::new);
    }

    public void updateHideApp(HideApp hideApp) {
        update("hide_app", hideApp, new ContentValues());
    }

    public List<Note> getNotes() {
        return query("note", Note::new);
    }

    public void updateNote(Note note) {
        update("note", note, new ContentValues());
    }

    /**
     * Reads every row with no filter, in ascending _id order. factory must return a new object on
     * each call, or the list would hold one entity many times.
     */
    private <T extends AccountEntity> List<T> query(String table, Supplier<T> factory) {
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing column.
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                T entity = factory.get();
                entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                entity.setAccount(cursor.getString(cursor.getColumnIndexOrThrow("account")));
                // origin_path is read only for FileInfo because only file_info has that column.
                if (entity instanceof FileInfo) {
                    ((FileInfo) entity).setOriginPath(cursor.getString(cursor.getColumnIndexOrThrow("origin_path")));
                }
                list.add(entity);
            }
        }
        return list;
    }

    private void update(String table, AccountEntity entity, ContentValues values) {
        values.put("account", entity.getAccount());
        // Matching is by _id alone; an id that matches no row updates nothing, and the
        // affected-row count is not returned.
        getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(entity.getId())});
    }
}
