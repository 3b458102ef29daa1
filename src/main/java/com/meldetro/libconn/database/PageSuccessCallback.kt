/*
 * DBFlow transaction success listener that hands the page captured at construction to the callback
 * once the transaction succeeds.
 */
package com.meldetro.libconn.database

import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import com.meldetro.libconn.model.CatPage

class PageSuccessCallback(val page: CatPage,
                          val callback: (CatPage) -> Unit) : Transaction.Success {
    override fun onSuccess(transaction: Transaction) {
        callback(page)
    }
}
