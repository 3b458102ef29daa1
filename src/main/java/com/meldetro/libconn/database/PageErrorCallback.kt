/*
 * DBFlow transaction error listener that ignores the thrown error and reports a new CatPage with
 * the repository's current sort and a fixed message.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import com.meldetro.libconn.model.CatPage

class PageErrorCallback(val callback: (CatPage) -> Unit,
                        val repository: CatRepository) : Transaction.Error {
    override fun onError(transaction: Transaction, error: Throwable) {
        callback(CatPage(sort = repository.sort, message = "Update failed, transaction error."))
    }
}
