package app.data.cache;

import android.database.Cursor;

import app.data.type.StringListType;

import b.t.g_2;
import b.t.i;
import b.t.k;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheDao implements Cache {

    public final g_2 database;

    public final k insertStatement;

    public CacheDao(g_2 database) {
        this.database = database;
        this.insertStatement = new k (database) {
            @Override
            public String b() {
                // OR REPLACE swaps out a row clashing on a unique key instead of failing.
                return "INSERT OR REPLACE INTO qssave (id, size, time, data) VALUES (?, ?, ?, ?)";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }

    /**
     * Returns null when no row matches. A NULL data column leaves items null, not empty.
     */
    public CacheEntry loadEntry (final int id) {

        // LIMIT 1 reads at most one row even if several ids match.
        final i _statement = i.v(
                "SELECT `qssave`.`id` AS `id`, `qssave`.`size` AS `size`, `qssave`.`time` AS `time`, `qssave`.`data` AS `data` FROM qssave WHERE id LIKE ? LIMIT 1",
                1);
        int _argIndex = 1;
        // SQL parameters are numbered from 1.
        _statement.w(_argIndex, id);
        this.database.b();

        CacheEntry _result = null;
        final Cursor _cursor = b.t.m.b_2.b(this.database, _statement, false, null);
        try {
            final int indexIdInTable = a.a.a.b.a_2.I(_cursor, "id");
            final int indexSizeInTable = a.a.a.b.a_2.I(_cursor, "size");
            final int indexTimeInTable = a.a.a.b.a_2.I(_cursor, "time");
            final int indexContentInTable = a.a.a.b.a_2.I(_cursor, "data");

            if (_cursor.moveToFirst()) {
                _result = new CacheEntry();
                _cursor.getInt(indexIdInTable);
                _result.size = _cursor.getLong(indexSizeInTable);
                _result.time = _cursor.getLong(indexTimeInTable);

                String jsonString = _cursor.getString(indexContentInTable);

                // the data column holds the items as a JSON string list
                c.c.d.k gson = new c.c.d.k();
                Type listType = new StringListType().b;
                Object items = null;
                if (jsonString != null) {
                    StringReader reader = new StringReader(jsonString);
                    c.c.d.g0.a_2 jsonReader = new c.c.d.g0.a_2(reader);
                    jsonReader.c_4 = gson.j;
                    items = gson.c(jsonReader, listType);
                    c.c.d.k.a(items, jsonReader);
                }
                _result.items = (List<String>) items;
            }
        } finally {
            // Runs even when parsing throws, so the cursor is closed on every exit.
            _cursor.close();
            _statement.S();
        }
        return _result;
    }
}
