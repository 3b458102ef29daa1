// Stand-in for DBFlow 4 (not served by Maven Central): builds the SQL of a query with bound parameters and runs it on the model's database.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import java.util.ArrayList;
import java.util.List;

public class Where<T> implements ModelQueriable<T> {
    private final Class<T> table;
    private final String head;
    final List<SQLOperator> sets = new ArrayList<>();
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<String> orders = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    Where(Class<T> table, String head) {
        this.table = table;
        this.head = head;
    }

    @Override
    public Class<T> getTable() { return table; }

    public Where<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) conditions.and(operator);
        return this;
    }

    public Where<T> and(SQLOperator operator) {
        conditions.and(operator);
        return this;
    }

    public Where<T> or(SQLOperator operator) {
        conditions.or(operator);
        return this;
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orders.add(orderBy.getQuery());
        return this;
    }

    public Where<T> orderBy(IProperty<?> property, boolean ascending) {
        return orderBy(new OrderBy(property, ascending));
    }

    public Where<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Where<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    private String toSql(String head, List<Object> args) {
        StringBuilder query = new StringBuilder(head).append(' ').append(FlowManager.getModelAdapter(table).getTableName());
        for (int i = 0; i < sets.size(); i++) {
            query.append(i == 0 ? " SET " : ",");
            sets.get(i).appendConditionToQuery(query, args);
        }
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        for (int i = 0; i < orders.size(); i++) query.append(i == 0 ? " ORDER BY " : ",").append(orders.get(i));
        if (limit >= 0 || offset >= 0) query.append(" LIMIT ").append(limit);
        if (offset >= 0) query.append(" OFFSET ").append(offset);
        return query.toString();
    }

    private FlowCursor query(DatabaseWrapper wrapper, String head) {
        List<Object> args = new ArrayList<>();
        String sql = toSql(head, args);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) selectionArgs[i] = String.valueOf(args.get(i));
        return wrapper.rawQuery(sql, selectionArgs);
    }

    private DatabaseWrapper database() { return FlowManager.getWritableDatabaseForTable(table); }

    @Override
    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        try (FlowCursor cursor = query(database(), head)) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    /** The first row, or null. */
    @Override
    public T querySingle() {
        List<T> list = limit(1).queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    public long count() { return longValue(database(), "SELECT COUNT(*) FROM"); }
    public long longValue() { return longValue(database()); }

    /** The first column of the first row, 0 when there is none. */
    public long longValue(DatabaseWrapper wrapper) { return longValue(wrapper, head); }

    private long longValue(DatabaseWrapper wrapper, String head) {
        try (FlowCursor cursor = query(wrapper, head)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /** Runs an UPDATE or DELETE and answers the number of rows changed. */
    public long executeUpdateDelete() {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = database().compileStatement(toSql(head, args));
        try {
            for (int i = 0; i < args.size(); i++) {
                Object value = args.get(i);
                if (value == null) statement.bindNull(i + 1);
                else if (value instanceof Float || value instanceof Double) statement.bindDouble(i + 1, ((Number) value).doubleValue());
                else if (value instanceof Number) statement.bindLong(i + 1, ((Number) value).longValue());
                else statement.bindString(i + 1, value.toString());
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public void execute() { executeUpdateDelete(); }
}
