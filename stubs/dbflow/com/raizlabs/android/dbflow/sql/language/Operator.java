// Stand-in for DBFlow 4 (not served by Maven Central): "`column` <op> ?" with its values bound as parameters (Boolean as 1/0).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {
    private final String column;
    private final String operation;
    private final Object[] values;

    public Operator(String column, String operation, Object... values) {
        this.column = column;
        this.operation = operation;
        this.values = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = values[i] instanceof Boolean ? ((Boolean) values[i] ? 1 : 0) : values[i];
        }
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column).append(' ').append(operation).append(' ');
        if (operation.equals("IN")) query.append('(');
        for (int i = 0; i < values.length; i++) {
            query.append(i == 0 ? "?" : ",?");
            args.add(values[i]);
        }
        if (operation.equals("IN")) query.append(')');
    }
}
