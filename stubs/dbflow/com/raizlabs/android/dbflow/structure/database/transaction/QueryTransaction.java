// Stand-in for DBFlow 4 (not served by Maven Central): the callbacks of AsyncQuery.
package com.raizlabs.android.dbflow.structure.database.transaction;

import java.util.List;

public final class QueryTransaction {
    public interface QueryResultListCallback<T> {
        void onListQueryResult(QueryTransaction transaction, List<T> tResult);
    }

    public interface QueryResultSingleCallback<T> {
        void onSingleQueryResult(QueryTransaction transaction, T tResult);
    }
}
