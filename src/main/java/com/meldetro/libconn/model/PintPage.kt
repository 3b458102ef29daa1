package com.meldetro.libconn.model

/**
 * The answer of GET /siga/api2/pint, and the local pages PintRepository answers (page is then the
 * local page). pints is an ArrayList so callers can insert rows (SigaApi reads it as a list).
 */
data class PintPage(
    var sort: String = "",
    var success: Boolean = false,
    var message: String = "",
    var page: Int = 1,
    var has_next: Boolean = false,
    var has_prev: Boolean = false,
    var max_page: Int = 0,
    var pints: ArrayList<Pint> = ArrayList()
)
