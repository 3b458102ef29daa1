/*
 * Moshi reads a JSON reply holding a success flag, a message, and an imgid with its rv and
 * my_vote.
 */
package com.meldetro.siga.model

import com.squareup.moshi.Json

data class Rating (
    @Json(name = "success")
    var success: Boolean,

    @Json(name = "message")
    var message: String,

    @Json(name = "imgid")
    val imgid: Long,

    @Json(name = "rv")
    val rv: Int,

    @Json(name = "my_vote")
    val my_vote: Int
)
