/*
 * Adapts a DBFlow list-query listener to a lambda, passing the queried Cat list through unchanged.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
import com.meldetro.libconn.model.Cat

class ListQueryCallback(val callback: (MutableList<Cat>) -> Unit) : QueryTransaction.QueryResultListCallback<Cat> {
    override fun onListQueryResult(transaction: QueryTransaction, tResult: MutableList<Cat>) {
        callback(tResult)
    }
}
