// Stand-in for DBFlow 4 (not served by Maven Central): a query that loads models of one table.
package com.raizlabs.android.dbflow.sql.queriable;

import java.util.List;

public interface ModelQueriable<T> {
    Class<T> getTable();
    List<T> queryList();
    T querySingle();
}
