package com.meldetro.libconn.database

import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.model.CatPage
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery

/** The app's categories: from the server into the lib's database, and back from it. */
class CatRepository(val appId: Int) {
    val sort = "cat"

    /** Fetches and stores the categories; the page reaches the callback on the main thread. */
    fun getAppCat(callback: (CatPage) -> Unit) {
        SigaApi.createService().getAppCat(appId).enqueue(GetAppCatCallback(OnResponseCallback(callback), this))
    }

    /** The stored categories, by id. */
    fun selectCatsBySort(callback: (MutableList<Cat>) -> Unit) {
        AsyncQuery(SQLite.select().from(Cat::class.java))
            .queryResultListCallback(ListQueryCallback(callback))
            .execute()
    }
}
