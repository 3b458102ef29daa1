package com.meldetro.libconn.model

/** The answer of POST /siga/api2/rating. */
data class Rating(
    var success: Boolean = false,
    var message: String = "",
    var imgid: Long = 0L,
    var rv: Int = 0,
    var my_vote: Int = 0
)
