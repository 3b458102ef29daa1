// Stand-in for DBFlow 4 (not served by Maven Central): a compiled SQLiteStatement with 1-based bind indexes.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

public class DatabaseStatement {
    private final SQLiteStatement statement;

    DatabaseStatement(SQLiteStatement statement) { this.statement = statement; }
    public void bindLong(int index, long value) { statement.bindLong(index, value); }
    public void bindDouble(int index, double value) { statement.bindDouble(index, value); }
    public void bindString(int index, String value) { statement.bindString(index, value); }
    public void bindNull(int index) { statement.bindNull(index); }
    public long executeInsert() { return statement.executeInsert(); }
    public long executeUpdateDelete() { return statement.executeUpdateDelete(); }
    public void close() { statement.close(); }
}
