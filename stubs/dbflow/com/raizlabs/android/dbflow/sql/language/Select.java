// Stand-in for DBFlow 4 (not served by Maven Central): SELECT of the given columns (all when none).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final String columns;

    public Select(IProperty<?>... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty<?> property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property.getQuery());
        }
        this.columns = properties.length == 0 ? "*" : columns.toString();
    }

    Select(String columns) { this.columns = columns; }
    public <T> From<T> from(Class<T> table) { return new From<>(table, "SELECT " + columns + " FROM"); }
}
