/*
 * Reads cached item lists from the qssave table through Room and decodes each row's data column
 * from a JSON list of strings into a CacheEntry. The constructor prepares an insert-or-replace
 * statement on the same database. loadEntry runs a one-row query by id and must be called off the
 * main thread.
 */
package app.data.cache;

import android.database.Cursor;

import app.data.type.StringListType;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public final class CacheDao implements Cache {

    public final RoomDatabase database;

    /**
     * Writes all four columns; a row whose key conflicts is replaced rather than added again.
     */
    public final SharedSQLiteStatement insertStatement;

    public CacheDao(RoomDatabase database) {
        this.database = database;
        this.insertStatement = new SharedSQLiteStatement (database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO qssave (id, size, time, data) VALUES (?, ?, ?, ?)";
            }
        };
    }

    /**
     * Returns null when no row matches id; otherwise it returns an entry whose items are null if
     * the data column was null.
     */
    public CacheEntry loadEntry (final int id) {

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT `qssave`.`id` AS `id`, `qssave`.`size` AS `size`, `qssave`.`time` AS `time`, `qssave`.`data` AS `data` FROM qssave WHERE id LIKE ? LIMIT 1",
                1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room throws here when this is called on the main thread, unless the database allows
        // main-thread queries.
        this.database.assertNotMainThread();

        CacheEntry _result = null;
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Looking columns up by name throws if a column is missing, rather than reading the
            // wrong one.
            final int indexIdInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int indexSizeInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int indexTimeInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int indexContentInTable = CursorUtil.getColumnIndexOrThrow(_cursor, "data");

            if (_cursor.moveToFirst()) {
                _result = new CacheEntry();
                _cursor.getInt(indexIdInTable);
                _result.size = _cursor.getLong(indexSizeInTable);
                _result.time = _cursor.getLong(indexTimeInTable);

                String jsonString = _cursor.getString(indexContentInTable);

                // the data column holds the items as a JSON string list
                Gson gson = new Gson();
                Type listType = new StringListType().getType();
                Object items = null;
                if (jsonString != null) {
                    items = gson.fromJson(jsonString, listType);
                }
                // The cast is unchecked, and it replaces the empty list set by the constructor, so
                // a null column leaves items null.
                _result.items = (List<String>) items;
            }
        } finally {
            // The cursor is closed and the query returned to Room's pool even when parsing throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
