// Stand-in for DBFlow 4 (not served by Maven Central): "`column` ASC|DESC".
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class OrderBy {
    private final String query;

    public OrderBy(IProperty<?> property, boolean ascending) {
        query = property.getQuery() + (ascending ? " ASC" : " DESC");
    }

    public String getQuery() { return query; }
}
