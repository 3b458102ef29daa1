// Stand-in for DBFlow 4 (not served by Maven Central): a typed column of a model table that makes conditions and orderings.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

public class Property<T> implements IProperty<T> {
    private final String query;

    public Property(Class<?> table, String columnName) { query = "`" + columnName + "`"; }

    @Override
    public String getQuery() { return query; }

    public Operator eq(T value) { return new Operator(query, "=", value); }
    public Operator is(T value) { return eq(value); }
    public Operator notEq(T value) { return new Operator(query, "!=", value); }
    public Operator greaterThan(T value) { return new Operator(query, ">", value); }
    public Operator lessThan(T value) { return new Operator(query, "<", value); }
    public Operator greaterThanOrEq(T value) { return new Operator(query, ">=", value); }
    public Operator lessThanOrEq(T value) { return new Operator(query, "<=", value); }

    @SafeVarargs
    public final Operator in(T... values) { return new Operator(query, "IN", (Object[]) values); }
    public OrderBy asc() { return new OrderBy(this, true); }
    public OrderBy desc() { return new OrderBy(this, false); }
}
