package com.meldetro.libconn.model

/** The answer of GET /siga/api2/cat, also built locally as an error page. */
data class CatPage(
    var sort: String = "",
    var success: Boolean = false,
    var message: String = "",
    var cats: MutableList<Cat>? = null
)
