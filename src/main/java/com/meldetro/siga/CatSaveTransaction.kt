/*
 * Saves a list of Cat records inside a DBFlow transaction by upserting each one by id. A row that
 * already exists gets the incoming title, descr and image_url and is updated in place. An id that
 * is not yet stored is inserted as a whole row.
 */
package com.meldetro.siga

import com.raizlabs.android.dbflow.kotlinextensions.insert
import com.raizlabs.android.dbflow.kotlinextensions.update
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.Cat_Table

class CatSaveTransaction(private val cats: List<Cat>) : ITransaction {
    override fun execute(databaseWrapper: DatabaseWrapper) {
        for (cat in cats) {
            // Update the stored category if present, otherwise insert it
            val dbCat = SQLite.select().from(Cat::class.java)
                .where(Cat_Table.id.eq(cat.id))
                .querySingle()
            // Only these three fields are copied onto the stored row, so its other columns keep
            // their current values.
            if (dbCat != null) {
                dbCat.title = cat.title
                dbCat.descr = cat.descr
                dbCat.image_url = cat.image_url
                dbCat.update()
            } else {
                cat.insert(databaseWrapper)
            }
        }
    }
}
