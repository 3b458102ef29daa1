/*
 * Moshi reads one JSON page of Pint entries with its sort key, success flag, message, page number
 * and next/previous flags; pints defaults to null.
 */
package com.meldetro.siga.model

import com.squareup.moshi.Json

data class Page (
    @Json(name = "sort")
    var sort: String = "",

    @Json(name = "success")
    var success: Boolean = false,

    @Json(name = "message")
    var message: String = "",

    @Json(name = "page")
    var page: Int = 1,

    @Json(name = "has_next")
    var has_next: Boolean = false,

    @Json(name = "has_prev")
    var has_prev: Boolean = false,

    @Json(name = "pints")
    var pints: List<Pint>? = null
)
