package com.meldetro.libconn.model

import com.meldetro.libconn.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Table

/**
 * A category of the app (id, title, descr, image_url from the server; only those are stored).
 * view_type 5 is the home row on top of the list, 1 a category; sort is the sort a category opens.
 */
@Table(database = AppDatabase::class)
data class Cat(
    var id: Int = 0,
    var title: String = "",
    var descr: String = "",
    var image_url: String = "",
    var view_type: Int = 1,
    var sort: String = "hot"
) {
    val cat_id: Int
        get() = id
}
