// Stand-in for DBFlow 4 (not served by Maven Central): entry points of the query builder.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class SQLite {
    private SQLite() { }
    public static Select select(IProperty<?>... properties) { return new Select(properties); }
    public static Select selectCountOf() { return new Select("COUNT(*)"); }
    public static <T> Update<T> update(Class<T> table) { return new Update<>(table); }
    public static <T> From<T> delete(Class<T> table) { return new From<>(table, "DELETE FROM"); }
}
