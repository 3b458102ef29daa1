/*
 * Holds one entry that Moshi fills from JSON and that DBFlow stores in AppDatabase through
 * Pint_Table, with imgid as the row key. Property names double as column names, and the JSON key
 * random fills rnd.
 */
package com.meldetro.siga.model

import com.meldetro.siga.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Table
import com.squareup.moshi.Json

@Table(database = AppDatabase::class)
data class Pint (
    @Json(name = "imgid")
    var imgid: Long = 0L,

    var view_type: Int = 1,

    @Json(name = "rv")
    var rv: Int = 0,

    @Json(name = "rt")
    var rt: Float = 0f,

    @Json(name = "rd")
    var rd: Long = 0L,

    @Json(name = "url")
    var url: String = "",

    @Json(name = "my_vote")
    var my_vote: Int = 0,

    @Json(name = "random")
    var rnd: Int = 0,

    @Json(name = "cached")
    var cached: Boolean = false,

    @Json(name = "visited")
    var visited: Boolean = false,

    @Json(name ="sort_hot")
    var sort_hot: Boolean = false,
    @Json(name ="sort_new")
    var sort_new: Boolean = false,
    @Json(name =  "sort_top")
    var sort_top: Boolean = false,
    @Json(name = "sort_rnd")
    var sort_rnd: Boolean = false
)
