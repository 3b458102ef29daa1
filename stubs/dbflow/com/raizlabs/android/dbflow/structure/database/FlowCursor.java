// Stand-in for DBFlow 4 (not served by Maven Central): a Cursor with the column-name readers the adapters use (getWrappedCursor() comes from CursorWrapper).
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
    public FlowCursor(Cursor cursor) { super(cursor); }
    public boolean getBoolean(int index) { return getInt(index) == 1; }

    /** 0 when the column is absent or NULL. */
    public int getIntOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? getInt(index) : 0;
    }

    /** 0 when the column is absent or NULL. */
    public long getLongOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? getLong(index) : 0L;
    }
}
