// Stand-in for DBFlow 4 (not served by Maven Central): UPDATE of one model table: set(...) gives the "SET `col` = ?" assignments.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collections;

public class Update<T> extends Where<T> {
    public Update(Class<T> table) { super(table, "UPDATE"); }

    public Update<T> set(SQLOperator... operators) {
        Collections.addAll(sets, operators);
        return this;
    }
}
