// Stand-in for DBFlow 4 (not served by Maven Central): a SELECT or DELETE on one model table, before or without its WHERE.
package com.raizlabs.android.dbflow.sql.language;

public class From<T> extends Where<T> {
    From(Class<T> table, String head) { super(table, head); }
}
