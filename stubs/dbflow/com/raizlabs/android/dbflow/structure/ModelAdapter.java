// Stand-in for DBFlow 4 (not served by Maven Central): base of the hand-written <Model>_Table adapters; stores and loads one model class.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) { this.databaseDefinition = databaseDefinition; }

    public abstract String getCreationQuery();
    public abstract Class<T> getModelClass();
    public abstract String getTableName();
    public abstract OperatorGroup getPrimaryConditionClause(T model);
    public abstract String getUpdateStatementQuery();
    public abstract String getCompiledStatementQuery();
    public abstract void loadFromCursor(FlowCursor cursor, T model);
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);
    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);
    public abstract T newInstance();
    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public boolean exists(T model) { return exists(model, databaseDefinition.getWritableDatabase()); }

    /** The row id of the inserted row, -1 on failure. */
    public long insert(T model) { return insert(model, databaseDefinition.getWritableDatabase()); }

    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getCompiledStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** True when a row was changed. */
    public boolean update(T model) { return update(model, databaseDefinition.getWritableDatabase()); }

    public boolean update(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getUpdateStatementQuery());
        try {
            bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    /** Updates the row when it exists, otherwise inserts it. */
    public boolean save(T model) { return exists(model) ? update(model) : insert(model) > -1; }

    public boolean delete(T model) {
        return SQLite.delete(getModelClass()).where(getPrimaryConditionClause(model)).executeUpdateDelete() > 0;
    }
}
