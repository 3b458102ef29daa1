// Stand-in for DBFlow 4 (not served by Maven Central): runs a query on the DBFlow thread and posts its result to the main looper.
package com.raizlabs.android.dbflow.sql.queriable;

import android.os.Handler;
import android.os.Looper;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import java.util.List;

public class AsyncQuery<T> {
    private final ModelQueriable<T> queriable;
    private QueryTransaction.QueryResultListCallback<T> listCallback;
    private QueryTransaction.QueryResultSingleCallback<T> singleCallback;

    public AsyncQuery(ModelQueriable<T> queriable) { this.queriable = queriable; }

    public AsyncQuery<T> queryResultListCallback(QueryTransaction.QueryResultListCallback<T> callback) {
        listCallback = callback;
        return this;
    }

    public AsyncQuery<T> querySingleResultCallback(QueryTransaction.QueryResultSingleCallback<T> callback) {
        singleCallback = callback;
        return this;
    }

    public void execute() {
        QueryTransaction transaction = new QueryTransaction();
        new Transaction.Builder(wrapper -> {
            Handler main = new Handler(Looper.getMainLooper());
            if (listCallback != null) {
                List<T> list = queriable.queryList();
                main.post(() -> listCallback.onListQueryResult(transaction, list));
            }
            if (singleCallback != null) {
                T model = queriable.querySingle();
                main.post(() -> singleCallback.onSingleQueryResult(transaction, model));
            }
        }, FlowManager.getDatabaseForTable(queriable.getTable())).execute();
    }
}
