// Stand-in for DBFlow 4 (not served by Maven Central): a column usable in select lists and ORDER BY.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty<T> {
    /** The quoted column name. */
    String getQuery();
}
